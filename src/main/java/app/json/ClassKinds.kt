@file:JvmName("ClassKinds")

package app.json

// The TypeUtilsKt checks under the property names JsonSerializerImpl reads them by.
internal val Class<*>.isBigDecimal get() = TypeUtilsKt.isBigDecimal(this)
internal val Class<*>.isBoolean get() = TypeUtilsKt.isBoolean(this)
internal val Class<*>.isInt get() = TypeUtilsKt.isInt(this)
internal val Class<*>.isLong get() = TypeUtilsKt.isLong(this)
internal val Class<*>.isShort get() = TypeUtilsKt.isShort(this)
internal val Class<*>.isFloat get() = TypeUtilsKt.isFloat(this)
internal val Class<*>.isDouble get() = TypeUtilsKt.isDouble(this)
internal val Class<*>.isString get() = TypeUtilsKt.isString(this)
internal val Class<*>.isIterable get() = TypeUtilsKt.isIterable(this)
internal val Class<*>.isMap get() = TypeUtilsKt.isMap(this)
