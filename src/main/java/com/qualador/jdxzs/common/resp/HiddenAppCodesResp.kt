/*
 * Holds hidden app codes and an id, defaulting to empty and zero.
 */
package com.qualador.jdxzs.common.resp

data class HiddenAppCodesResp(val hiddenAppCodes: List<String> = emptyList(), val id: Int = 0)
