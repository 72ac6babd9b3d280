/*
 * Checks, without any screen, the parsing and caching rules that the discover and content screens
 * depend on. Categories are read from the server's data file, built into a RootNode tree and
 * filtered. Resources and a bookmark are fetched from a local ContentServer, parsed with the
 * library's Gson models and sent through a JSON round trip. ResourceDao then stores resources
 * under a key and reads them back. resources() supplies the same two resources, ids 100 and 200,
 * to both the parsing test and the storage test.
 */
package at.torvaria.viaclaudiaaugustaapp

import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.dao.getById
import at.torvaria.baselibrary.dao.getByExportName
import at.torvaria.baselibrary.dao.getShowByMobile
import at.torvaria.baselibrary.dao.getWinterOrSummerMobile
import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.dao.model.MediumType
import at.torvaria.baselibrary.dao.model.map.GeoObject
import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Polyline
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.PositionBounds
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.util.RootNode
import at.torvaria.viaclaudiaaugustaapp.dao.ResourceDao
import at.torvaria.viaclaudiaaugustaapp.dao.util.DatabaseHelper
import com.github.salomonbrys.kotson.fromJson
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubserver.ContentServer

/** The rules that discover and the content screens rest on, on the content stand-in's answers. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ContentRulesTest {

    /**
     * Starts a new server for a single GET and stops it in finally, even when the read throws, so
     * no test leaves the port bound. Returns the response body as text.
     */
    private fun fetch(path: String) = ContentServer().start().let { server ->
        try {
            java.net.URL("http://127.0.0.1:${ContentServer.PORT}/$path").readText()
        } finally {
            server.stop()
        }
    }

    /**
     * Requests resources 100 and 200 with encoded polylines. The list comes back with the
     * milestone first and the route second, which is the order the destructuring in the tests
     * relies on.
     */
    private fun resources(): List<Resource> = GsonFactory.create(GsonModel.RESOURCE)
        .fromJson(fetch("frontend/resource/json/Resource.action?LoadResourcesByIds=action&resIds%5B%5D=100&resIds%5B%5D=200&search.encodePolylines=true"))

    @Test
    fun theCategoryTreeFollowsTheOrderNumbersAndTheMobileAndSeasonFilters() {
        // This test reads the file from disk and never calls fetch, so it needs no running server.
        val categories: List<Category> = GsonFactory.create(GsonModel.DEFAULT).fromJson(File("stubs/server/data/categories.json").readText())
        // The tree follows the order numbers. The top level comes out as ids 1 to 5, and category
        // 5 holds 51 and 52 as children.
        val tree = RootNode(categories).children
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), tree.map { it.getId() })
        assertEquals(listOf(51L, 52L), tree.getById(5)!!.children.map { it.getId() })
        // getById also searches nested children, and the parent link of the found child points
        // back to category 5.
        assertEquals(52L, tree.getById(52)!!.getId())
        assertEquals(5L, tree.getById(52)!!.parent!!.getId())
        // Linked both ways, the tree still hashes and is stored as the category cache.
        assertEquals(tree.hashCode(), RootNode(categories).children.hashCode())
        // The tree, serialised and read back with the same Gson, compares equal to the original.
        // The stored category cache depends on this.
        assertEquals(tree, GsonFactory.create(GsonModel.DEFAULT).fromJson<RootNode<Category>>(GsonFactory.create(GsonModel.DEFAULT).toJson(RootNode(categories))).children)
        // The mobile filter drops 1 and 5. The season filter, applied on top, also drops 4. The
        // export name "highlights" matches only category 1.
        assertEquals(listOf(2L, 3L, 4L), tree.getShowByMobile().map { it.getId() })
        assertEquals(listOf(2L, 3L), tree.getShowByMobile().getWinterOrSummerMobile().map { it.getId() })
        assertEquals(listOf(1L), tree.getByExportName("highlights").map { it.getId() })
        assertEquals("culture.png", categories[1].getBackgroundFileName())
    }

    @Test
    fun resourcesParseWithMarkersAndEncodedPolylinesAndSurviveTheRoundTrip() {
        // Destructuring takes the first two entries. Fewer than two would throw, and any extra
        // entries would be ignored.
        val (milestone, route) = resources()
        val marker = milestone.geoObjects.single() as Marker
        // Plain marker coordinates are compared almost exactly. The decoded polyline point further
        // down uses 1e-5, the precision that encoded polylines store.
        assertEquals(47.5696, marker.position.lat, 1e-9)
        assertEquals(10.7004, marker.position.lng, 1e-9)
        val line = route.geoObjects.single() as Polyline
        assertEquals(4, line.positions.size)
        assertEquals(47.1393, line.positions.last().lat, 1e-5)
        assertEquals(10.5633, line.bounds.sw.lng, 1e-9)
        // The anchor marker is built from the polyline's own icon fields, here its start icon.
        assertEquals("ic_startpunkt.png", line.anchorMarker!!.startIcon)
        assertTrue(route.functional)

        val gson = GsonFactory.create(GsonModel.RESOURCE)
        // The polyline is written as its GeoObject base type and read back through GeoObject, and
        // the cast shows the polymorphic reader rebuilds a Polyline.
        val again = gson.fromJson<GeoObject>(gson.toJson(line, GeoObject::class.java)) as Polyline
        assertEquals(line.positions.map { it.lat to it.lng }, again.positions.map { it.lat to it.lng })
        // Positions were already compared by lat and lng above. Copying the decoded positions into
        // the original means only the other fields decide this equality.
        assertEquals(line.copy(positions = again.positions), again)
        assertEquals("2001", again.identifier)
        // The third Position argument is an elevation. The ne corner's 1212 must appear as "z"
        // inside the serialised "bounds".
        val raised = line.copy(bounds = PositionBounds(Position(47.1, 10.5, 800.0), Position(47.5, 10.7, 1212.0)))
        assertEquals(1212.0, gson.toJsonTree(raised, GeoObject::class.java).asJsonObject["bounds"].asJsonObject["ne"].asJsonObject["z"].asDouble, 0.0)

        // Without a start icon, the anchor marker takes the svg start id.
        assertEquals(1L, line.copy(startIcon = null, svgStartIconId = 1).anchorMarker!!.svgStartIconId)
        // With neither a start nor an end icon, the middle svg id is reported as svgStartIconId.
        assertEquals(1L, line.copy(startIcon = null, endIcon = null, svgMiddleIconId = 1).anchorMarker!!.svgStartIconId)
        // A polygon given only a type and an id still gets an anchor marker, with "default.png" as
        // its start icon.
        assertEquals("default.png", gson.fromJson<GeoObject>("{\"type\": \"polygon\", \"id\": 5}").anchorMarker!!.startIcon)
    }

    @Test
    fun aBookmarkParsesItsListsAndItsAdditionalTargetCity() {
        val bookmarks: List<Bookmark> = GsonFactory.create(GsonModel.BOOKMARK)
            .fromJson(fetch("api/BookmarkEdit.action?LoadBookmark=action&editObject.hashLink=VCA-2024"))
        val bookmark = bookmarks.single()
        // The linked ids keep the server's order, 101 before 100, and are not sorted.
        assertEquals(listOf(101L, 100L), bookmark.linkedResourceId)
        assertEquals(501L, bookmark.additional!!.targetCityId)
        assertEquals(200L, bookmark.routeResourceId)
    }

    @Test
    fun resourcesStoredUnderAKeyComeBackWithTheirGeometryAndMediums() {
        // The DAO works on the app's real database helper, using the same Gson model that parsed
        // the resources.
        val dao = ResourceDao(DatabaseHelper.getInstance(TestHost.application()), GsonFactory.create(GsonModel.RESOURCE))
        val resources = resources()
        // A medium is added before saving, so the read-back shows that mediums, including their
        // type, are stored together with the resource.
        resources[0].mediums.add(at.torvaria.baselibrary.dao.model.Medium(1, "Milestone", "milestone.pdf", "http://127.0.0.1/", MediumType.Attachment))
        dao.saveResource(resources, "highlights")

        val stored = dao.findResourceByKey("highlights")
        // A stored key is reported as coming from the local cache.
        assertEquals(DataStatus.FROM_LOCAL_CACHE, stored.dataStatus)
        // Order and ids survive storage. The route keeps its four decoded positions.
        assertEquals(listOf(100L, 200L), stored.data!!.map { it.id })
        assertEquals("milestone.pdf", stored.data!![0].mediums.single().file)
        assertEquals(MediumType.Attachment, stored.data!![0].mediums.single().type)
        assertEquals(4, (stored.data!![1].geoObjects.single() as Polyline).positions.size)
        // An unknown key does not throw. It yields null data together with
        // LOCAL_CACHE_NOT_AVAILABLE.
        assertNull(dao.findResourceByKey("unknown").data)
        assertEquals(DataStatus.LOCAL_CACHE_NOT_AVAILABLE, dao.findResourceByKey("unknown").dataStatus)
    }
}
