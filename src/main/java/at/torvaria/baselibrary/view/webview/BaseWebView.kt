/*
 * A WebView subclass with scripting, DOM storage, file access, geolocation and mixed content
 * turned on at construction. The init block installs its own chrome and view clients, and the
 * public client setters only store delegates that those inner clients forward to. Every navigation
 * goes through shouldOverrideUrlLoading, which sends mail, phone, document and share links to
 * intents and loads web links either in place or in an outside app. A ready flag is cleared when a
 * page starts and set when it finishes, and setIfPageReady either runs a callback at once or
 * queues it for the next finish.
 */
package at.torvaria.baselibrary.view.webview

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import java.util.concurrent.CopyOnWriteArrayList

class BaseWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * This is false from construction and from every onPageStarted until onPageFinished, and it
     * decides whether setIfPageReady runs now or queues.
     */
    private var isPageReady: Boolean = false
    /**
     * The delegates stay null until a caller sets them, and while null the matching forwarded
     * calls are skipped.
     */
    private var myWebChromeClient: WebChromeClient? = null
    private var myWebViewClient: WebViewClient? = null
    /**
     * With the default SELF, http(s) links always load inside this view.
     */
    private var defaultLinkTarget: LinkTargetType = LinkTargetType.SELF
    private var pageReadyCallback: PageReadyCallback = PageReadyCallback()

    init {
        this.settings.loadsImagesAutomatically = true

        this.settings.domStorageEnabled = true
        this.settings.allowFileAccess = true
        this.settings.javaScriptCanOpenWindowsAutomatically = true
        this.settings.javaScriptEnabled = true
        this.isFocusable = true
        this.settings.setGeolocationEnabled(true)
        this.isFocusableInTouchMode = true

        this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // The debuggable bit is tested with a mask, and the static setter enables content
        // debugging for every WebView in the process.
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // super is needed because this class's own setter only stores a delegate, so calling it
        // would never install this client.
        super.setWebChromeClient(object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                if (myWebChromeClient != null) {
                    myWebChromeClient!!.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

                // Every console message is logged here, and the delegate chrome client is never
                // consulted.
                Log.d("onConsoleMessage", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId())

                return super.onConsoleMessage(consoleMessage)
            }
        })

        super.setWebViewClient(object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // The overload that takes a WebResourceRequest exists from API 23, so forwarding
                // happens only there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (myWebViewClient != null) {
                        myWebViewClient!!.onReceivedError(view, request, error)
                    }
                }
            }


            // This always returns true, so the WebView never loads a URL by itself, and every
            // branch either starts an intent or calls loadUrl.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                val requestUrl = request.url
                when {
                    requestUrl.toString().startsWith("mailto:") -> {
                        val i = Intent(Intent.ACTION_SENDTO, requestUrl)
                        context.startActivity(Intent.createChooser(i, "Email senden"))
                    }
                    requestUrl.toString().startsWith("tel:") -> {
                        val i = Intent(Intent.ACTION_DIAL, requestUrl)
                        context.startActivity(i)
                    }
                    checkUriEnding(requestUrl.toString()) -> {
                        val i = Intent.createChooser(Intent(Intent.ACTION_VIEW, requestUrl), "Öffnen mit")
                        context.startActivity(i)
                    }
                    requestUrl.toString().startsWith("whatsapp://") -> {
                        val intent = Intent(Intent.ACTION_SEND)

                        val uri = Uri.parse(requestUrl.toString())
                        // For a link whose query is text=Hi the shared text is Hi, and if the
                        // parameter is missing the extra is null.
                        val text = uri.getQueryParameter("text")

                        intent.putExtra(Intent.EXTRA_TEXT, text)
                        intent.type = "text/plain"
                        intent.setPackage("com.whatsapp")

                        // The intent is started only when some activity can resolve it, otherwise
                        // a short toast is shown.
                        if (isCallable(intent)) {
                            context.startActivity(intent)
                        } else {
                            Toast.makeText(context, "Whatsapp ist nicht installiert", Toast.LENGTH_SHORT).show()
                        }
                    }
                    requestUrl.toString().startsWith("http://") || requestUrl.toString().startsWith("https://") -> {
                        // with a blank default target and existing history, http(s) links open outside the webview
                        if (canGoBack() && defaultLinkTarget == LinkTargetType.BLANK) {
                            val browserIntent = Intent(Intent.ACTION_VIEW, requestUrl)
                            view.context.startActivity(browserIntent)
                        } else {
                            view.loadUrl(requestUrl.toString())
                        }
                    }
                    else -> view.loadUrl(requestUrl.toString())
                }

                // every branch above has handled the url, so a delegate client is only told of it
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) myWebViewClient?.shouldOverrideUrlLoading(view, request) else myWebViewClient?.shouldOverrideUrlLoading(view, request.url.path)
                return true

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Resetting the flag makes setIfPageReady calls made during the load wait for its
                // finish.
                this@BaseWebView.isPageReady = false

                if (myWebViewClient != null) {
                    myWebViewClient!!.onPageStarted(view, url, favicon)
                }

            }

            override fun onPageFinished(view: WebView?, url: String?) {

                // The delegate runs first, so its onPageFinished work is done before any queued
                // ready callback runs.
                if (myWebViewClient != null) {
                    myWebViewClient!!.onPageFinished(view, url)
                }

                // each waiting callback runs once, for the page it waited for
                pageReadyCallback.onPageReady(this@BaseWebView)
                pageReadyCallback.clear()
                // The flag is set only after the queue is emptied, so a later setIfPageReady runs
                // at once instead of queuing.
                this@BaseWebView.isPageReady = true
            }

            override fun onLoadResource(view: WebView, url: String) {
                if (myWebViewClient != null) {
                    myWebViewClient!!.onLoadResource(view, url)
                }
            }
        })
    }

    /**
     * BLANK only sends an http(s) link to an outside app once this view has history to go back to.
     */
    fun blankLinkTargetByDefault(blank: Boolean) {
        defaultLinkTarget = if (blank) LinkTargetType.BLANK else LinkTargetType.SELF
    }

    /**
     * This only stores the delegate, because the client installed in init stays in place and
     * forwards to it.
     */
    override fun setWebChromeClient(client: WebChromeClient?) {
        myWebChromeClient = client
    }

    override fun setWebViewClient(client: WebViewClient) {
        myWebViewClient = client
    }

    /**
     * A queued callback gets this view rather than the argument of onPageReady, and it runs only
     * once because the queue is cleared after the finish.
     */
    fun setIfPageReady(callback: (webView: WebView) -> Unit) {
        if (this.isPageReady) {
            callback(this)
        } else {
            this.pageReadyCallback.addOnPageReadyCallback(object : OnPageReadyCallback {
                override fun onPageReady(webview: BaseWebView) {
                    callback(this@BaseWebView)
                }
            })
        }
    }

    private class PageReadyCallback {

        /**
         * A copy-on-write list lets forEach walk a snapshot while other code adds to the list.
         */
        private val onMenuReadyCallbackList: CopyOnWriteArrayList<OnPageReadyCallback> = CopyOnWriteArrayList()

        internal fun addOnPageReadyCallback(callback: OnPageReadyCallback) {
            onMenuReadyCallbackList.add(callback)
        }

        internal fun onPageReady(webView: BaseWebView) {
            if (onMenuReadyCallbackList.size > 0) {
                onMenuReadyCallbackList.forEach { it.onPageReady(webView) }
            }
        }

        fun clear() {
            onMenuReadyCallbackList.clear()
        }
    }

    /**
     * The match is case-sensitive, so "A.PDF" returns false.
     */
    private fun checkUriEnding(uri: String): Boolean {

        val endings: ArrayList<String> = arrayListOf(".pdf", ".docx")
        endings.forEach {
            if (uri.endsWith(it)) {
                return true
            }
        }
        return  false
    }

    private fun isCallable(intent: Intent): Boolean {
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, which
        // is what an implicit startActivity needs.
        val list = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.isNotEmpty()
    }

    interface OnPageReadyCallback {
        fun onPageReady(webview: BaseWebView)
    }

}
