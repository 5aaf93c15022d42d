package com.qualador.opt.net.models

/**
 * The server's reply wrapper with its typed payload; code and message come from SuperBaseModel.
 */
class BaseModel<T>(code: Int = 0,
                   resultMessage: String = "",
                   val data: T? = null) : SuperBaseModel(code, resultMessage)
