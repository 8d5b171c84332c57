package com.beldera.app.m_vm.mine

/**
 * Built once on first access under a lock; every caller shares this instance.
 */
val mineManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MineManager() }
