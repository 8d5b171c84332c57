package com.beldera.app.base

import android.view.LayoutInflater
import android.view.ViewGroup
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Inflates the binding class named by the first type argument of the nearest generic superclass,
 * e.g. ActivityMainBinding for `MainActivity : BaseActivity<ActivityMainBinding>`.
 */
@Suppress("UNCHECKED_CAST")
internal fun <VB> Any.inflateBinding(inflater: LayoutInflater, parent: ViewGroup? = null): VB {
    var type: Type? = javaClass.genericSuperclass
    while (type !is ParameterizedType) type = (type as Class<*>).genericSuperclass
    val bindingClass = type.actualTypeArguments[0] as Class<*>
    return bindingClass.getMethod(
        "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
    ).invoke(null, inflater, parent, false) as VB
}
