/*
 * Wraps one price property value id. Equality and hash are written out by hand and use only that
 * id.
 */
package com.qualador.jdxzs.common.req

data class PricePropertyValues(
    var pricePropertyValueId: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != PricePropertyValues::class.java) {
            return false
        }
        other as PricePropertyValues

        if (pricePropertyValueId != other.pricePropertyValueId) return false

        return true
    }

    /**
     * The hash is the id itself, so id 7 hashes to 7. This agrees with equals.
     */
    override fun hashCode(): Int {
        return pricePropertyValueId
    }
}
