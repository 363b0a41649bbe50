package com.quanolin.app

/**
 * 一次持仓刷新的完整结果。
 *
 * data 类会自动拥有结构比较、copy 和 hash code。
 */
data class CubeSync(
    val status: String,
    val message: String,
    val cubes: List<CubeSummary> = emptyList(),
    val updatedAt: String? = null,
    val diagnostics: String = "",
)
