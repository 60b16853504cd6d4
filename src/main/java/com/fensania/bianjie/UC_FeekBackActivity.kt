/*
 * A feedback screen where the user types a suggestion, attaches images picked through TakePhoto
 * and submits both to the server. onCreate binds TakePhoto, builds the Anko layout and seeds the
 * image adapter with an add tile. Picked images go through takeSuccess into the adapter. The save
 * icon calls onClick: if images are selected they are uploaded first and the returned paths are
 * sent with the text, otherwise the text is sent alone. The lifecycle callbacks forward to
 * TakePhoto, and invoke hands the pending invokeParam to onRequestPermissionsResult when a
 * permission request must wait.
 */
package com.fensania.bianjie

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TImage
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.fensania.bianjie.component.uploader.TakeImageList
import com.fensania.bianjie.component.uploader.UploadImageListRecyclerViewAdapter
import com.fensania.bianjie.utils.UIUtils
import java.io.File
import java.lang.reflect.Method
import okhttp3.RequestBody
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.nestedScrollView
import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class UC_FeekBackActivity : AppCompatActivity(),TakePhoto.TakeResultListener, InvokeListener, View.OnClickListener {
    /**
     * These ids are set on views built in UC_FeekBackActivityUI and are used with findViewById, so
     * they must stay distinct within this layout.
     */
    val RECYCLERVIEWID=1
    val UPLOADLABEL=2
    val EDITTEXTID=3

    /**
     * Set in onCreate after the layout exists; it is null before that.
     */
    var editText:EditText?=null

    private var takePhotoInstance: TakePhoto? = null
    private var invokeParam: InvokeParam? = null
    /**
     * Created on first access. TakePhotoInvocationHandler wraps the TakePhotoImpl so each call
     * passes through invoke for a permission check. This activity is both the context and the
     * result listener.
     */
    val takePhoto:TakePhoto
        get(){
            if(takePhotoInstance==null)
                takePhotoInstance=TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this,this)) as TakePhoto
            return takePhotoInstance as TakePhoto
        }
    private var uploadAdapter:UploadImageListRecyclerViewAdapter?=null
    /**
     * TakePhoto writes its state into the same bundle before super saves the rest.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        takePhoto.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }
    /**
     * TakePhoto receives the camera or gallery result here and reports it through takeSuccess,
     * takeFail or takeCancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        takePhoto.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request is resumed with the invokeParam that invoke saved when the check returned
        // WAIT.
        val type=PermissionManager.onRequestPermissionsResult(requestCode,permissions,grantResults)
        PermissionManager.handlePermissionsResult(this,type, invokeParam, this)
    }

    override fun takeSuccess(result: TResult?) {
        val images= result?.images
        // A null result or an empty image list adds nothing.
        if(images!=null&&images.size>0){
            addImageToRecyclerView(images)
        }
    }
    /**
     * Only each image's compressPath is used, added in the order returned.
     */
    fun addImageToRecyclerView(images:ArrayList<TImage>){
        for(i in 0 until images.size){
            val path=images.get(i).compressPath
            addImageToRecyclerView(path)
        }
    }
    /**
     * Does nothing until initImageAdapter has created the adapter.
     */
    private fun addImageToRecyclerView(path:String){
        if(uploadAdapter!=null){
            var m=5
            // A picked image can be deleted but is not an add tile.
            var imghead= TakeImageList()
            imghead.isCanAdd=false
            imghead.isCanDelete=true
            imghead.imgPath=path
            // when the list is full, drop the last slot before adding the new image
            if(m==uploadAdapter?.takeImageLists?.size) {
                // With m = 5 and a list of size 5, index 4 is the last entry (indices 0–4), so the
                // list drops to 4 before setTakeImageList adds the new one.
                uploadAdapter?.takeImageLists?.removeAt(4)
            }
            uploadAdapter?.setTakeImageList(imghead)
            // The count comes from the adapter's selecetTotal, for example "上传图片(3/5)".
            findViewById<TextView>(UPLOADLABEL).text="上传图片(${uploadAdapter?.selecetTotal}/5)"
        }
    }

    override fun takeCancel() {

    }

    override fun takeFail(result: TResult?, msg: String?) {
        // The library's message is appended to the toast text.
        Toast.makeText(this,"图片格式裁剪错误,"+msg,Toast.LENGTH_SHORT).show()
    }
    /**
     * The invocation handler calls this before a TakePhoto method runs. WAIT means a permission
     * request is still pending, so the param is kept for onRequestPermissionsResult to resume.
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type=PermissionManager.checkPermission(TContextWrap.of(this),invokeParam?.method as Method)
        if(PermissionManager.TPermissionType.WAIT==type){
            this.invokeParam=invokeParam
        }
        return type
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // TakePhoto is bound before super.onCreate.
        takePhoto.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        // The layout must exist before the two id lookups below, or findViewById would return
        // null.
        UC_FeekBackActivityUI().setContentView(this)
        editText=findViewById(EDITTEXTID)
        initImageAdapter()
    }

    /**
     * The adapter is created and attached only once. Each call then resets its list to a single
     * add tile with an empty path that can't be deleted.
     */
    private fun initImageAdapter() {
        if(uploadAdapter==null){
            uploadAdapter= UploadImageListRecyclerViewAdapter(this@UC_FeekBackActivity)
            findViewById<RecyclerView>(RECYCLERVIEWID).adapter=uploadAdapter
        }
        val imageheads= ArrayList<TakeImageList>()
        var imghead= TakeImageList()
        imghead.imgPath=""
        imghead.isCanAdd=true
        imghead.isCanDelete=false
        imageheads.add(imghead)
        uploadAdapter?.setTakeImageList(imageheads)
        findViewById<TextView>(UPLOADLABEL).text="上传图片(${uploadAdapter?.selecetTotal}/5)"
    }


    /**
     * Builds the view tree in code. The ids it takes from the owner are the ones the activity
     * looks up.
     */
    class  UC_FeekBackActivityUI: AnkoComponent<UC_FeekBackActivity> {
        override fun createView(ui: AnkoContext<UC_FeekBackActivity>): View = with(ui) {
            nestedScrollView {
                verticalLayout {
                    var back_layout=linearLayout{
                        leftPadding = UIUtils.getWR1080P(ctx,57)
                        topPadding = UIUtils.getWR1080P(ctx,27)
                        rightPadding= UIUtils.getWR1080P(ctx,57)
                        orientation=LinearLayout.HORIZONTAL
                        imageView {
                            imageResource= R.mipmap.ic_back
                            // The back arrow closes the screen without saving.
                            onClick {
                                ui.owner.finish()
                            }
                        }
                        // This zero-width spacer with weight 1 pushes the save icon to the right
                        // edge.
                        view { }.lparams(width=0,height=1){
                            weight=1f
                        }
                        imageView {
                            imageResource= R.mipmap.ic_feekback_save
                            // Clicks go to the activity's onClick, which checks the text and
                            // submits.
                            setOnClickListener(ui.owner)
                        }
                    }
                    back_layout.layoutParams= LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                    textView{
                        text="功能反馈"
                        textColor=0xff000000.toInt()
                        // UIUtils gives a size in pixels, and px2sp converts it because the
                        // textSize setter takes sp.
                        textSize=px2sp(UIUtils.getTextSizePX(ctx,72))
                    }.lparams{
                        leftMargin=UIUtils.getWR1080P(ctx,63)
                        topMargin=UIUtils.getWR1080P(ctx,72)
                    }
                    editText{
                        id=ui.owner.EDITTEXTID
                        hint="请填写您的建议,我们会尽快改善!"
                        padding=dip(8)
                        gravity=Gravity.TOP
                        textColor=0xff333333.toInt()
                        textSize=px2sp(UIUtils.getTextSizePX(ctx,43))
                        hintTextColor=0xff999999.toInt()
                        // The rounded white background is built in code and not taken from a
                        // resource.
                        val dr=GradientDrawable()
                        dr.shape=GradientDrawable.RECTANGLE
                        dr.setColor(0xffffffff.toInt())
                        dr.cornerRadius=dip(10).toFloat()
                        backgroundDrawable=dr
                        // Fixes the box height at seven lines.
                        lines=7
                    }.lparams(width=matchParent,height=wrapContent){
                        topMargin=UIUtils.getWR1080P(ctx,30)
                        leftMargin=UIUtils.getWR1080P(ctx,63)
                        rightMargin=UIUtils.getWR1080P(ctx,63)
                    }
                    textView{
                        id=ui.owner.UPLOADLABEL
                        text="上传图片(0/5)"
                        textSize=px2sp(UIUtils.getTextSizePX(ctx,43))
                        textColor=0xff333333.toInt()
                    }.lparams{
                        leftMargin=UIUtils.getWR1080P(ctx,63)
                        topMargin=UIUtils.getWR1080P(ctx,30)
                    }
                    // The RecyclerView is created directly and added with explicit params. The
                    // grid has 4 columns, so five tiles wrap onto a second row.
                    val recylerView=RecyclerView(ctx)
                    recylerView.layoutManager=GridLayoutManager(ctx,4,GridLayoutManager.VERTICAL,false)
                    recylerView.overScrollMode=View.OVER_SCROLL_NEVER
                    recylerView.id=ui.owner.RECYCLERVIEWID
                    val recyclerParams=LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                    recyclerParams.leftMargin=UIUtils.getWR1080P(ctx,63)
                    recyclerParams.rightMargin=UIUtils.getWR1080P(ctx,63)
                    recyclerParams.topMargin=UIUtils.getWR1080P(ctx,20)
                    recylerView.layoutParams=recyclerParams
                    addView(recylerView)
                }
            }
        }

    }

    /**
     * A missing editText or empty text only shows a toast. Whitespace-only text is not empty and
     * is still sent.
     */
    override fun onClick(p0: View?) {
        val content=editText?.text?.toString()
        if(content.isNullOrEmpty()){
            Toast.makeText(this@UC_FeekBackActivity,"请填写您的建议!",Toast.LENGTH_SHORT).show()
        }else{
            val uploadImgs=uploadAdapter?.takeImageLists
            // Uploading happens only when the adapter reports at least one selected image.
            // Otherwise the feedback is sent with an empty upload_path.
            if(uploadImgs!=null&&(uploadAdapter?.selecetTotal as Int)>0){
                val uploadMap: HashMap<String, RequestBody> = HashMap()//上传图片的容器
                // Entries with an empty path, such as the add tile, are dropped. The rest become
                // Files.
                val files=uploadImgs.withIndex().filter {
                    !uploadImgs[it.index].imgPath.isNullOrEmpty()
                }.map{
                    File(uploadImgs[it.index].imgPath)
                }
                for(file in files){
                    // The key carries the file name, so each file gets its own map entry. Two
                    // files with the same name share a key, and the later one replaces the
                    // earlier.
                    uploadMap.put("file[]\"; filename=\"${file.name}", RequestUtils.toRequestBodyOfImage(file))
                }
                // The sign part is added last, beside the file parts.
                uploadMap.put("sign",RequestUtils.toRequestBodyOfText(RequestUtils.uploadSecret))
                didUpload(content,uploadMap)
            }else{
                didCommitFeekBack(content,"")
            }
        }
    }
    /**
     * On errcode "200" the save list is joined with commas: ["a","b"] becomes "a,b," and then
     * "a,b" after the last comma is removed. If save is null, an empty string is sent. Any other
     * errcode shows msg and sends no feedback. A request failure shows a toast and logs the error.
     */
    private fun didUpload(content:String,map:Map<String,RequestBody>){
        RequestUtils.request(this@UC_FeekBackActivity,
            RequestUtils.registerApiService(Api::class.java).uploadFile(map),
            {
                if(it.errcode.equals("200")){
                    var sb=StringBuilder()
                    it.data?.save?.let {
                        for(string in it.withIndex()){
                            sb.append("${string.value},")
                        }
                    }
                    if(sb.length>0){
                        // Removes the trailing comma. An empty builder is left as it is.
                        sb.deleteCharAt(sb.length-1)
                    }
                    didCommitFeekBack(content,sb.toString())
                }else{
                    Toast.makeText(this@UC_FeekBackActivity,it.msg,Toast.LENGTH_SHORT).show()
                }
            },
            {
                Toast.makeText(this@UC_FeekBackActivity,"网络加载异常！",Toast.LENGTH_SHORT).show()
                Log.e("a",it.localizedMessage ?: it.toString())
            },
            {
            }
        )
    }
    /**
     * Runs only when UserUtils has user info. Otherwise the click does nothing and shows no
     * message. A missing phone is sent as "".
     */
    private fun didCommitFeekBack(content:String,filePath:String){
        val uio=UserUtils.getInstance().getUserInfo()
        if(uio!=null){
            val phone=uio.data?.user_info?.phone?:""
            val map=RequestUtils.getSignMap("user", "userFeedback",
                mapOf("feedback" to content,"upload_path" to filePath,"user_id" to uio.user_id,"phone" to phone))
            RequestUtils.request(this@UC_FeekBackActivity,
                RequestUtils.registerApiService(Api::class.java).commitFeekBack(map),
                {
                    // Both branches show the server's msg. Only a "200" closes the screen.
                    if(it.errcode.equals("200")){
                        Toast.makeText(this@UC_FeekBackActivity,it.msg,Toast.LENGTH_SHORT).show()
                        finish()
                    }else{
                        Toast.makeText(this@UC_FeekBackActivity,it.msg,Toast.LENGTH_SHORT).show()
                    }
                },
                {
                    Toast.makeText(this@UC_FeekBackActivity,"网络加载异常！",Toast.LENGTH_SHORT).show()
                    Log.e("a",it.localizedMessage ?: it.toString())
                },
                {
                }
            )
        }

    }
}
