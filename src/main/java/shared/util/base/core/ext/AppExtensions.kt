package shared.util.base.core.ext

/**
 * The project's extension helpers, called from Java as AppExtensionsKt.
 */

/** True when value is one of values; a null value matches nothing. */
fun containsString(values: Array<String>, value: String?): Boolean = value != null && value in values
