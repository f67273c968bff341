package com.zalnerex.xiaohai.utils

import android.content.Context
import com.xh.common.log.HLog
import com.zalnerex.open.api.IXHAPIEventHandler
import com.zalnerex.open.api.XHAPI
import com.zalnerex.open.base.BaseRequest
import com.zalnerex.open.base.BaseResponse
import com.zalnerex.open.base.ImageShareRequest

/**
 * Shares images with the platform app through its open SDK.
 */
class XHAPIShareHelper {

    private lateinit var context: Context
    private lateinit var handler: IXHAPIEventHandler

    /** Only keeps them: an activity calls this while it is constructed and has no context yet. */
    fun initXHAPI(context: Context, handler: IXHAPIEventHandler) {
        this.context = context
        this.handler = handler
    }

    fun sendRequest(imagePath: String, width: Int, height: Int): BaseRequest = ImageShareRequest(imagePath, width, height)

    fun request(req: BaseRequest) {
        XHAPI(context).sendReq(req, handler)
    }

    fun onRequest(request: BaseRequest) {
        HLog.d(TAG, "onRequest: $request")
    }

    fun onResponse(response: BaseResponse) {
        HLog.d(TAG, "onResponse: ${response.errCode} ${response.errorStr}")
    }

    companion object {
        private const val TAG = "XHAPIShareHelper"
    }
}
