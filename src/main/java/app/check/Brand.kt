/*
 * Lists six phone brands for the official query. Each brand carries a server brand type, a
 * drawable and a display name, and the BrandChoose methods return them.
 */
package app.check

import com.qualador.jdxzs.common.R

/**
 * The brands of the official query; brandType is what OfficialInspectionReq sends.
 */
enum class Brand(private val brandType: Int, private val brandIcon: Int, private val displayName: String) : BrandChoose {
    /**
     * The declaration order is the row order the brand sheet shows.
     */
    APPLE(1, R.drawable.ic_brand_apple, "苹果"),
    HUA_WEI(2, R.drawable.ic_brand_huawei, "华为"),
    XIAO_MI(3, R.drawable.ic_brand_xiaomi, "小米"),
    SAMSUNG(4, R.drawable.ic_brand_samsung, "三星"),
    OPPO(5, R.drawable.ic_brand_oppo, "OPPO"),
    VIVO(6, R.drawable.ic_brand_vivo, "vivo");

    override fun id(): Int = brandType

    override fun icon(): Int = brandIcon

    override fun brandName(): String = displayName
}
