@file:JvmName("LoginManagerKt")

package com.beldera.app.m_vm.login

/**
 * One shared instance, created on first access under a lock.
 */
val loginManager: LoginManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginManager() }
