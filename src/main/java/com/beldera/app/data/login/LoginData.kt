/*
 * Holds a login result as four immutable strings; Serializable, so Java serialization can carry it
 * whole.
 */
package com.beldera.app.data.login

import java.io.Serializable

data class LoginData(
    val token :String,
    val invite_code:String,
    val nickname:String,
    val mobile:String
) : Serializable
