// Stand-in for the open SDK of the platform app that takes shared images, another program: it
// checks the shared image as the platform would and answers at once.
package com.zalnerex.open.api

import android.content.Context
import android.graphics.BitmapFactory
import com.zalnerex.open.base.BaseRequest
import com.zalnerex.open.base.BaseResponse
import com.zalnerex.open.base.ImageShareRequest
import java.io.File

interface IXHAPIEventHandler {
    fun onRequest(request: BaseRequest)
    fun onResponse(response: BaseResponse)
}

class XHAPI(context: Context) {

    fun sendReq(req: BaseRequest, handler: IXHAPIEventHandler) {
        if (req !is ImageShareRequest) {
            handler.onResponse(BaseResponse(-1, "不支持的请求"))
            return
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(req.imagePath, bounds)
        handler.onResponse(
            when {
                !File(req.imagePath).exists() -> BaseResponse(-2, "图片不存在")
                bounds.outWidth <= 0 -> BaseResponse(-3, "图片无法解析")
                bounds.outWidth != req.width || bounds.outHeight != req.height -> BaseResponse(-4, "图片尺寸不符")
                else -> BaseResponse(0, "分享成功")
            }
        )
    }
}
