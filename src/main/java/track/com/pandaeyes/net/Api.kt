/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Observable of the pojo
 * its response body is parsed into. Every method except uploadFile is a form-encoded POST to the
 * same path "api/v1.app", so the path cannot tell the server which action is wanted; that has to
 * come from the fields or headers of the request, and the map the caller builds carries the
 * arguments. uploadFile instead sends a multipart body to its own upload path. Retrofit generates
 * the implementation, so its builder needs a converter that can read these pojos and an RxJava
 * call adapter.
 */
package track.com.pandaeyes.net

import com.fensania.bianjie.pojo.ArtcleListPojo
import com.fensania.bianjie.pojo.ArticleSharePojo
import com.fensania.bianjie.pojo.BasePojo
import com.fensania.bianjie.pojo.CatListPojo
import com.fensania.bianjie.pojo.HarvestListPojo
import com.fensania.bianjie.pojo.ImageUploadPojo
import com.fensania.bianjie.pojo.LevelOrderDetailPojo
import com.fensania.bianjie.pojo.LevelOrderWXPayPojo
import com.fensania.bianjie.pojo.LevelTypeDataPojo
import com.fensania.bianjie.pojo.LoginPojo
import com.fensania.bianjie.pojo.PlatFromRewardPojo
import com.fensania.bianjie.pojo.RecommentArtcleListPojo
import com.fensania.bianjie.pojo.SvipAdsPojo
import com.fensania.bianjie.pojo.UserConnectionsListPojo
import com.fensania.bianjie.pojo.UserInfoPojo
import com.fensania.bianjie.pojo.WxBindPojo
import com.fensania.bianjie.pojo.ZzbaoRecordPojo

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface Api {

    /**
     *获取验证码
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun sendSmsCode(@FieldMap params: Map<String, String>): Observable<BasePojo>

    /**
     *登录
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun login(@FieldMap params: Map<String, String>): Observable<LoginPojo>

    /**
     *上传图片
     */
    @Multipart
    @POST("api/c1.uploadmultipartfile/index?")
    fun uploadFile(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ImageUploadPojo>


    /**
     *获取个人信息
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun getUserInfo(@FieldMap params: Map<String, String>): Observable<UserInfoPojo>

    /**
     *绑定微信
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun wxbind(@FieldMap params: Map<String, String>): Observable<WxBindPojo>


    /**
     *获取推荐文章列表
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun GetArticleList(@FieldMap params: Map<String, String>): Observable<RecommentArtcleListPojo>


    /**
     *获取平台收益明细
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun getProfits(@FieldMap params: Map<String, String>): Observable<HarvestListPojo>


    /**
     *获取会员等级信息
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun getLevelInfo(@FieldMap params: Map<String, String>): Observable<LevelTypeDataPojo>


    /**
     * 获取会员订单详情
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun getOrderInfo(@FieldMap params: Map<String, String>): Observable<LevelOrderDetailPojo>

    /**
     * 发起下单，获取微信支付参数
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun didWxPay(@FieldMap params: Map<String, String>): Observable<LevelOrderWXPayPojo>


    /**
     * 获取文章列表
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun getArtcleList(@FieldMap params: Map<String, String>): Observable<ArtcleListPojo>


    /**
     * 删除文章
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun delArtcle(@FieldMap params: Map<String, String>): Observable<BasePojo>


    /**
     * 获取文章分享信息
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun getArtcleShare(@FieldMap params: Map<String, String>): Observable<ArticleSharePojo>

    /**
     * 获取分类列表
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun getCatList(@FieldMap params: Map<String, String>): Observable<CatListPojo>


    /**
     * 获取广告条设置
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun getAdsSetInfo(@FieldMap params: Map<String, String>): Observable<SvipAdsPojo>

    /**
     * 提交广告条设置
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun commitAdsSet(@FieldMap params: Map<String, String>): Observable<BasePojo>

    /**
     *提交意见反馈
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun commitFeekBack(@FieldMap params: Map<String, String>): Observable<BasePojo>

    /**
     *获取平台奖励列表
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun getRewardList(@FieldMap params: Map<String, String>): Observable<PlatFromRewardPojo>


    /**
     *我的人脉关系列表
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun didGetConnectionList(@FieldMap params: Map<String, String>): Observable<UserConnectionsListPojo>

    /**
     *卒子宝领取记录
     */
    @FormUrlEncoded
    @POST("api/v1.app")
    fun zzBaoRecord(@FieldMap params: Map<String, String>): Observable<ZzbaoRecordPojo>

}
