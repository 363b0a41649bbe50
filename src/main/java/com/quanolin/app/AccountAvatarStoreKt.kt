/*
 * Defines the fixed catalogue of avatar options and a lookup by id. Only the first six entries are
 * snow-styled; AccountAvatarStore draws random defaults from them, so the lucky entries are
 * reached only by explicit choice.
 */
@file:JvmName("AccountAvatarStoreKt")

package com.quanolin.app

/**
 * Order matters: accountAvatarOption falls back to the last entry, and the store's random default
 * throws if no snowStyle entry remains.
 */
val accountAvatarOptions: List<AccountAvatarOption> = listOf(
    // Snow-themed avatars (pool for randomly assigned defaults)
    AccountAvatarOption("snow_cabin", "极光雪屋", R.drawable.avatar_snow_cabin, snowStyle = true),
    AccountAvatarOption("snow_fox", "雪狐守屋", R.drawable.avatar_snow_fox, snowStyle = true),
    AccountAvatarOption("snow_owl", "雪鸮观星", R.drawable.avatar_snow_owl, snowStyle = true),
    AccountAvatarOption("snow_lantern", "暖光雪灯", R.drawable.avatar_snow_lantern, snowStyle = true),
    AccountAvatarOption("snow_robot", "雪屋机甲", R.drawable.avatar_snow_robot, snowStyle = true),
    AccountAvatarOption("snow_palace", "雪山晶宫", R.drawable.avatar_snow_palace, snowStyle = true),
    // Lucky-themed avatars
    AccountAvatarOption("lucky_lion", "瑞狮纳金", R.drawable.avatar_lucky_lion, snowStyle = false),
    AccountAvatarOption("lucky_oranges", "双橘呈祥", R.drawable.avatar_lucky_oranges, snowStyle = false),
    AccountAvatarOption("lucky_koi", "锦鲤迎福", R.drawable.avatar_lucky_koi, snowStyle = false),
    AccountAvatarOption("lucky_cat", "招财雪猫", R.drawable.avatar_lucky_cat, snowStyle = false),
)

/**
 * An unknown id yields the last option, so callers always get an avatar; for example, "missing"
 * returns lucky_cat.
 */
fun accountAvatarOption(id: String): AccountAvatarOption = accountAvatarOptions.firstOrNull { option ->
    option.id == id
} ?: accountAvatarOptions.last()
