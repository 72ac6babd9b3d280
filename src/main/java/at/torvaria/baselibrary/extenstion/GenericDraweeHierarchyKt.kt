/*
 * Fresco hierarchy helpers that choose a scale type from the device orientation. Each reads the
 * orientation from the given context at call time: landscape uses CENTER_INSIDE, which fits the
 * whole image; any other value, including portrait or undefined, uses FOCUS_CROP, which fills the
 * bounds and crops around the hierarchy's focus point. The choice is not updated on rotation
 * unless the helper is called again.
 */
package at.torvaria.baselibrary.extenstion

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy

/**
 * Sets the failure image from a Drawable instance.
 */
fun GenericDraweeHierarchy.setResponsiveFailureImage(context: Context, drawable: Drawable) {
    val orientation = context.resources.configuration.orientation
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setFailureImage(drawable, ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setFailureImage(drawable, ScalingUtils.ScaleType.FOCUS_CROP)
    }
}

/**
 * Same rule, with the failure image given as a resource id.
 */
fun GenericDraweeHierarchy.setResponsiveFailureImage(context: Context, @DrawableRes id: Int) {
    val orientation = context.resources.configuration.orientation
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setFailureImage(id, ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setFailureImage(id, ScalingUtils.ScaleType.FOCUS_CROP)
    }
}

/**
 * Sets the placeholder image from a Drawable instance.
 */
fun GenericDraweeHierarchy.setResponsivePlaceholderImage(context: Context, drawable: Drawable) {
    val orientation = context.resources.configuration.orientation
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setPlaceholderImage(drawable, ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setPlaceholderImage(drawable, ScalingUtils.ScaleType.FOCUS_CROP)
    }
}

/**
 * Same rule, with the placeholder image given as a resource id.
 */
fun GenericDraweeHierarchy.setResponsivePlaceholderImage(context: Context, @DrawableRes id: Int) {
    val orientation = context.resources.configuration.orientation
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setPlaceholderImage(id, ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setPlaceholderImage(id, ScalingUtils.ScaleType.FOCUS_CROP)
    }
}

/**
 * Applies the rule to the loaded image itself, not to a placeholder or failure image.
 */
fun GenericDraweeHierarchy.setResponsiveImageScaleType(context: Context) {
    val orientation = context.resources.configuration.orientation
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
    }
}
