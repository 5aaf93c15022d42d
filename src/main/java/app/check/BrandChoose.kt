package app.check

/**
 * A phone brand offered in the brand sheet; id() is the brandType the server reads.
 */
interface BrandChoose {
    fun id(): Int

    fun icon(): Int

    fun brandName(): String
}
