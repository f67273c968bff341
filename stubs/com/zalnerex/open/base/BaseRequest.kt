// Stand-in for the open SDK of the platform app that takes shared images, another program: its
// request and response.
package com.zalnerex.open.base

open class BaseRequest

class ImageShareRequest(val imagePath: String, val width: Int, val height: Int) : BaseRequest()

/** [errCode] 0 is success. */
class BaseResponse(val errCode: Int, val errorStr: String)
