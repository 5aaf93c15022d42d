// Stand-in for com.lzy.widget:imagepicker ImageItem (not served by Maven Central): a picked image's file path.
package com.lzy.imagepicker.bean

import java.io.Serializable

class ImageItem(val path: String) : Serializable
