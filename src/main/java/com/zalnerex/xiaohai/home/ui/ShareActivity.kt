/*
 * A WebView screen with voice wake-up recognition, driven by the page through JavaScript bridge
 * calls. onShare decodes a base64 screenshot, saves it to the cache directory and hands its path
 * and size to XHAPIShareHelper. startOtherActivity launches an installed app's activity from a
 * JSON description. When the page opens a file chooser, the PhotoPlus camera opens instead, the
 * returned images are compressed with Luban into lubanFolder, and mFilePathCallback is answered
 * with file URIs or an empty array and then cleared. Recognizer status messages show or hide the
 * speaking overlay, and the final text is sent to the page's recogResult function.
 */
package com.zalnerex.xiaohai.home.ui

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Message
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.Gson
import com.xh.common.log.HLog
import com.xh.common.luban.Luban
import com.xh.common.luban.OnCompressListener
import com.xh.common.util.BitmapUtils
import com.xh.common.util.FileUtil
import com.xh.common.util.ToastUtils
import com.xh.common.util.ViewHandler
import com.xh.photoplus.PPAction
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PPListener
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.bean.PPActionData
import com.zalnerex.open.api.IXHAPIEventHandler
import com.zalnerex.open.base.BaseRequest
import com.zalnerex.open.base.BaseResponse
import com.zalnerex.xiaohai.R
import com.zalnerex.xiaohai.bean.AppInfoBean
import com.zalnerex.xiaohai.utils.FilePathUtil
import com.zalnerex.xiaohai.utils.XHAPIShareHelper
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ShareActivity : ActivityWebViewWakeUpRecog(), IXHAPIEventHandler {

    companion object {
        private const val TAG = "ShareActivity"
        private val gson = Gson()
    }

    /**
     * Fresco controller for the speaking gif. initView builds it with autoplay off, and its
     * listener starts the animation by hand once the image is set.
     */
    var controller: AbstractDraweeController<Any, Any>? = null
    private var xhapiShareHelper: XHAPIShareHelper? = null
    /**
     * Reset to false just before the camera opens and set to true once recognition returns images.
     * onResume uses it to tell a finished capture from one that was abandoned.
     */
    private var isTakePhotoComplete = false

    /**
     * Runs during construction, before onCreate. This activity is also the IXHAPIEventHandler,
     * whose onRequest and onResponse pass events back to this same helper.
     */
    init {
        xhapiShareHelper = XHAPIShareHelper()
        xhapiShareHelper?.initXHAPI(this, this)
    }

    @JavascriptInterface
    override fun onShare(content: String?) {
        HLog.d(TAG, "onShare: content= $content")
        // 判空
        val bitmap = convertBase64ToImage(content)
        // A null bitmap covers null input, bad base64 and bytes BitmapFactory cannot decode, since
        // convertBase64ToImage returns null for all three.
        if (bitmap != null) {
            val fileName = "${System.currentTimeMillis()}.jpg"
            val saveBitmapFile =
                BitmapUtils.saveBitmapFile(bitmap, FilePathUtil.getCachePath(), fileName, 100)
            Log.d(TAG, "onShare: saveBitmapFile= $saveBitmapFile")
            if (saveBitmapFile) {
                // The width and height come from the decoded bitmap, not from reading the saved
                // file again.
                onXhShare(bitmap.width, bitmap.height, FilePathUtil.getCachePath() + File.separator + fileName)
            }
        } else {
            Log.d(TAG, "onShare: 截图异常")
            ToastUtils.showShort("截图异常！")
        }
    }

    /**
     * Builds a share request through the helper and sends it, but only if the saved file is really
     * on disk.
     */
    private fun onXhShare(width: Int, height: Int, imagePath: String) {
        val fileExist = FileUtil.isFileExist(imagePath)
        HLog.d(TAG, "裁剪后的宽： $width 高: $height 图片路径： $imagePath 是否存在： $fileExist")
        if (fileExist) {
            xhapiShareHelper?.let { shareHelper ->
                val sendRequest = shareHelper.sendRequest(imagePath, width, height)
                shareHelper.request(sendRequest)
            }
        } else {
            Log.d(TAG, "onXhShare: 截图保存异常")
            ToastUtils.showShort("截图保存异常！")
        }
    }


    /**
     * 转换 base64 图片转换 为 Bitmap
     *
     * @param base64
     * @return
     */
    private fun convertBase64ToImage(base64: String?): Bitmap? {
        if (base64 == null) {
            return null
        }
        var bitmap: Bitmap? = null
        try {
            var base64Str = base64
            if (base64Str.startsWith("data:image")) {
                base64Str = base64Str.substring(base64Str.indexOf(",") + 1)
            }
            val imageByte = Base64.decode(base64Str, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)
        } catch (e: Exception) {
            Log.d(TAG, "convertBase64ToImage: e= $e")
        }
        return bitmap
    }

    @JavascriptInterface
    override fun startOtherActivity(appInfoParm: String?) {
        super.startOtherActivity(appInfoParm)
        if (appInfoParm != null) {
            try {
                val appInfoBean = gson.fromJson(appInfoParm, AppInfoBean::class.java)
                HLog.d(TAG, "startOtherActivity: appInfoBean = $appInfoBean")
                var applicationInfo: ApplicationInfo? = null
                try {
                    // getApplicationInfo throws when the package is not installed. That leaves
                    // applicationInfo null, which leads to the "not installed" toast and an early
                    // return.
                    applicationInfo =
                        packageManager.getApplicationInfo(
                            appInfoBean.packageName.toString(),
                            0
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (applicationInfo == null) {
                    ToastUtils.showShort("应用未安装！")
                    return
                }

                val intent = Intent()
                // 设置要启动应用的包名和类名
                val componentName = ComponentName(
                    applicationInfo.packageName,
                    appInfoBean.activityPath.toString()
                )
                intent.setComponent(componentName)
                // 添加 FLAG_ACTIVITY_NEW_TASK(如果应用需求)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // 启动目标 Activity
                startActivity(intent)
            } catch (e: Exception) {
                // Bad JSON or a launch failure, such as an activity missing from that package, is
                // caught here and only printed.
                e.printStackTrace()
            }
        }
    }

    override fun onRequest(request: BaseRequest) {
        xhapiShareHelper?.onRequest(request)
    }

    override fun onResponse(response: BaseResponse) {
        xhapiShareHelper?.onResponse(response)
        // Every response shows its errorStr as a toast after the helper has handled it.
        ToastUtils.showShort(response.errorStr)
    }

    /**
     * Reads only the image header and returns {width, height}. If decoding throws, both stay 0.
     */
    private fun getRealWidthAndHeight(imagePath: String): IntArray {
        val returnArr = IntArray(2)
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true //先不读取图片解码到内存，只返回

            //根据图片的路径，获得图片的宽高等信息
            BitmapFactory.decodeFile(imagePath, options)
            //图片的实际高度和宽度
            returnArr[0] = options.outWidth // 获取图片的实际宽度
            returnArr[1] = options.outHeight // 获取图片的实际高度
        } catch (e: Exception) {
        }
        return returnArr //图片的实际高宽
    }

    /**
     * The page's file chooser is served by the camera. compositionModel picks the two-list
     * composition flow or the single-image flow.
     */
    override fun onRealShowFileChooser(compositionModel: Boolean) {
        Log.d(TAG, "onRealShowFileChooser: takePhoto 去拍照")
        takePhoto(compositionModel)
    }

    /**
     * Reports the result of compressing one list of images. onSuccess receives every compressed
     * file, and onError reports any failure.
     */
    interface HandleImagesCallback {
        fun onError()
        fun onSuccess(files: List<File>)
    }

    private fun takePhoto(compositionModel: Boolean) {
        val internalPPActions = arrayListOf(
            PPActionData(PPAction.getPPAction(1)),
            PPActionData(PPAction.getPPAction(2)),
            PPActionData(PPAction.getPPAction(32))
        )
        // Of these callbacks, only onRecognizeCutComplete acts. The other two just log.
        val ppListener: PPListener = object : PPListener {
            override fun onComplete(localPath: String?, extra: Any?) {
                HLog.d(TAG, "onComplete")
            }

            override fun onAlbumComplete(paths: List<String>?, extra: Any?) {
                HLog.d(TAG, "onAlbumComplete")
            }

            override fun onRecognizeCutComplete(cutList: List<String>, extra: Any?) {
                // Set before any result is checked, so from now on onResume will not cancel the
                // chooser. Answering it is left to the compression callbacks.
                isTakePhotoComplete = true
                if (compositionModel) {
                    if (extra != null) {
                        // 作文图片结果
                        if (extra is HashMap<*, *>) {
                            try {
                                // In composition mode, extra is a map from the COMPOSITION_TITLE
                                // and COMPOSITION_CONTENT keys to lists of image paths. The
                                // unchecked cast is trusted.
                                val resultMap = extra as HashMap<String, List<String>>
                                val titleList = resultMap["COMPOSITION_TITLE"]
                                val compositionList = resultMap["COMPOSITION_CONTENT"]
                                var titleFileList: List<File> = ArrayList<File>()
                                var compositionFileList: List<File> = ArrayList<File>()
                                // Lists still being compressed. The chooser is answered once: with
                                // the title files, then the composition files, when the last list
                                // is done, or with nothing at the first failure; then cleared.
                                var pending = listOf(titleList, compositionList).count { !it.isNullOrEmpty() }
                                // Worked case: both lists are non-empty, so pending starts at 2.
                                // The title success makes it 1. The composition success makes it 0
                                // and sends the title URIs followed by the composition URIs. If
                                // the first report is a failure instead, pending drops straight to
                                // 0 and an empty array is sent. Any later report then sees pending
                                // 0 and is ignored.
                                val onListDone = { failed: Boolean ->
                                    ViewHandler.runOnMain {
                                        if (pending > 0) {
                                            pending = if (failed) 0 else pending - 1
                                            if (pending == 0) {
                                                mFilePathCallback?.onReceiveValue(
                                                    if (failed) emptyArray()
                                                    else (titleFileList + compositionFileList).map { Uri.fromFile(it) }.toTypedArray()
                                                )
                                                mFilePathCallback = null
                                            }
                                        }
                                    }
                                }
                                // A list is only compressed if it is non-empty, which matches how
                                // pending was counted.
                                if (titleList != null && titleList.isNotEmpty()) {
                                    handleImages(
                                        "xh_title",
                                        titleList,
                                        object : HandleImagesCallback {
                                            override fun onError() {
                                                titleFileList = ArrayList<File>()
                                                onListDone(true)
                                            }

                                            override fun onSuccess(files: List<File>) {
                                                titleFileList = files
                                                onListDone(false)
                                            }
                                        })
                                }
                                if (compositionList != null && compositionList.isNotEmpty()) {
                                    handleImages(
                                        "xh_composition",
                                        compositionList,
                                        object : HandleImagesCallback {
                                            override fun onError() {
                                                compositionFileList = ArrayList<File>()
                                                onListDone(true)
                                            }

                                            override fun onSuccess(files: List<File>) {
                                                compositionFileList = files
                                                onListDone(false)

                                            }
                                        })
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    // Outside composition mode, only the first cut image is used, and only if it
                    // exists on disk.
                    HLog.d(TAG, "onRecognizeCutComplete cutList=$cutList")
                    if (cutList.isNotEmpty() && FileUtil.isFileExist(cutList[0])) {
                        handleImage(cutList[0])
                    } else {
                        HLog.d(TAG, "拍照后返回图片文件不存在!")
                    }
                }
            }
        }

        // The argument positions are fixed by PPConfig's constructor. The listener above is passed
        // in, and compositionModel is the last argument.
        val ppConfig = PPConfig(
            internalPPActions,
            null,
            true,
            true,
            false,
            true,
            null,
            null,
            0,
            ppListener,
            "",
            1,
            1,
            false,
            null,
            null,
            false,
            false,
            false,
            false,
            0,
            false,
            null,
            compositionModel
        )

        // Cleared right before the camera opens, so a stale true from an earlier capture cannot
        // stop onResume from cancelling this one.
        isTakePhotoComplete = false
        PhotoPlus.openCamera(this, ppConfig)
    }

    override fun onResume() {
        super.onResume()
        // Returning here with no completed recognition means the user left the camera without a
        // result. The chooser is answered with an empty array and cleared so the page can open it
        // again. On first launch the callback is null, so nothing happens.
        if (!isTakePhotoComplete && mFilePathCallback != null) {
            mFilePathCallback!!.onReceiveValue(emptyArray<Uri>())
            mFilePathCallback = null
        }
    }

    /**
     * Loads the speaking gif from assets with autoplay off. The listener starts it and shows the
     * background image once the final image is set, and hides the background on release.
     */
    override fun initView() {
        super.initView()
        val imageRequest =
            ImageRequestBuilder.newBuilderWithSource(Uri.parse("asset:///icon_speaking.gif"))
                .build()
        // 创建一个ControllerListener
        val controllerListener = object : ControllerListener<ImageInfo> {
            override fun onSubmit(id: String?, callerContext: Any?) {
            }

            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                animatable: Animatable?
            ) {
                animatable?.run {
                    start() // 开始播放gif
                }
                findViewById<ImageView>(R.id.iv_speaking_bg)?.run {
                    visibility = View.VISIBLE
                }

            }

            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {

            }

            override fun onFailure(id: String?, throwable: Throwable?) {

            }

            override fun onRelease(id: String?) {
                findViewById<ImageView>(R.id.iv_speaking_bg)?.run {
                    visibility = View.INVISIBLE
                }
            }

            override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {

            }

        }
        controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest) // 设置图片请求
            .setControllerListener(controllerListener) // 设置ControllerListener
            .setAutoPlayAnimations(false)
            .build()
        findViewById<SimpleDraweeView>(R.id.speaking_img).controller = controller
    }

    /**
     * Compresses one camera image at quality 80 into lubanFolder. Files under 100 KB skip
     * compression. On success it deletes the camera's file and answers the chooser with the single
     * compressed file's URI on the main thread.
     */
    private fun handleImage(localPath: String) {
        Log.d(
            TAG,
            "handleImage: 处理拍照返回的图片 localPath=$localPath ," + " 图片大小: " + FileUtil.getFileSize(
                localPath
            )
        )
        Luban.with(this)
            .load(localPath)
            .setQuality(80)
            .ignoreBy(100) // 小于100kb 不压缩直接输出
            .setTargetDir(lubanFolder)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    HLog.d(
                        TAG,
                        "压缩前目录：$lubanFolder"
                    )
                }

                override fun onSuccess(file: File) {
                    HLog.d(
                        TAG,
                        "压缩成功 图片地址：" + file.absolutePath + ", 是否存在： " + FileUtil.isFileExist(file.absolutePath) + ", 图片大小: " + file.length()
                    )
                    File(localPath).delete()

                    ViewHandler.runOnMain {
                        // The chooser is answered only if the compressed file exists and a
                        // callback is still waiting. Otherwise it is left as it is.
                        if (FileUtil.isFileExist(file.absolutePath)) {
                            if (mFilePathCallback != null) {
                                mFilePathCallback!!.onReceiveValue(
                                    arrayOf(
                                        Uri.fromFile(
                                            file
                                        )
                                    )
                                )
                                mFilePathCallback = null
                            }
                        }
                    }
                }

                override fun onError(throwable: Throwable?) {
                    HLog.d(TAG, "压缩异常：$throwable")
                    // The chooser is answered with nothing and cleared, so the page's input does not hang.
                    ViewHandler.runOnMain {
                        mFilePathCallback?.onReceiveValue(emptyArray())
                        mFilePathCallback = null
                    }
                }
            }).launch()
    }

    /**
     * Compresses a whole list into lubanFolder. Each output is named with the list's prefix, and
     * callback hears the result once every input has arrived or as soon as one fails.
     */
    private fun handleImages(
        name: String,
        localPaths: List<String>,
        callback: HandleImagesCallback
    ) {
        // This list is only touched inside runOnMain, so successes are added one at a time;
        // onSuccess fires only when every input has arrived, and any failure means the count never
        // reaches localPaths.size.
        val resultFileList: MutableList<File> = ArrayList()
        Luban.with(this)
            .load(localPaths)
            .setQuality(80)
            .ignoreBy(100) //小于100kb 不压缩直接输出
            .setTargetDir(lubanFolder)
            .setRenameListener { filePath: String? ->
                var fileName: String? =
                    SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                // Example: with name "xh_title" and path "/a/b/img1.jpg", the output is
                // "xh_title_img1.jpg". Splitting a non-null path always gives at least one piece,
                // so the timestamp name is used only when filePath is null.
                fileName = if (filePath != null) {
                    val split = filePath.split("/".toRegex()).toTypedArray()
                    if (split.size > 0) name + "_" + split[split.size - 1] else fileName
                } else {
                    fileName
                }
                fileName!!
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    HLog.d(
                        TAG,
                        "压缩前目录：$lubanFolder"
                    )
                }

                override fun onSuccess(file: File) {
                    HLog.d(
                        "xhhyj",
                        "压缩成功 图片地址：" + file.absolutePath + ", 是否存在： " + FileUtil.isFileExist(file.absolutePath) + ", 图片大小: " + file.length()
                    )
                    ViewHandler.runOnMain {
                        // A success whose file is not on disk is reported as an error for the
                        // whole list.
                        if (FileUtil.isFileExist(file.absolutePath)) {
                            resultFileList.add(file)
                            //添加完成，回调结果
                            if (resultFileList.size == localPaths.size) {
                                callback.onSuccess(resultFileList)
                            }
                        } else {
                            callback.onError()
                        }
                    }
                }

                override fun onError(throwable: Throwable?) {
                    HLog.d(TAG, "压缩异常：$throwable")
                    // Called off the main thread. The onListDone passed in through the callback
                    // moves its own work to the main thread.
                    callback.onError()
                }
            }).launch()
    }

    /**
     * The LubanCache folder under the download path. It is created on each read if it is missing,
     * and the result of mkdirs is not checked.
     */
    val lubanFolder: String
        get() {
            val path = FilePathUtil.getDownLoadPath() + File.separator + "LubanCache"
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            return path
        }

    /**
     * Handles recognizer status messages. STATUS_READY shows the speaking overlay, STATUS_NONE
     * hides it, and STATUS_FINISHED sends the result text to the page. Any other status is only
     * logged.
     */
    override fun onHandleAudioMsg(msg: Message?) {
        Log.d(TAG, "onHandleAudioMsg: what: ${msg?.what}, msg:${msg?.obj}")
        when (msg?.what) {
            MyRecognizer.STATUS_READY -> {
                findViewById<ConstraintLayout>(R.id.cl_speaking)?.run {
                    visibility = View.VISIBLE
                }
            }

            MyRecognizer.STATUS_NONE -> {
                findViewById<ConstraintLayout>(R.id.cl_speaking)?.run {
                    visibility = View.INVISIBLE
                }
            }

            MyRecognizer.STATUS_FINISHED -> {
                HLog.d("xhhyj","识别结果:${msg.obj}")
                // 识别结果作为 JS 字符串字面量传入，需转义
                webView?.loadUrl("javascript:recogResult(" + JSONObject.quote(msg.obj.toString()) + ")")
            }
        }
    }


}
