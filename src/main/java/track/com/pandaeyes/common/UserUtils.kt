/*
 * Keeps the signed-in user's record in the default Realm, through one shared UserUtils instance.
 * Each method opens the default Realm, works on the first UserInfoPojo row, and closes the Realm
 * again. saveUserLoginID stores the two ids. updateUserInfoByuniconID then rebuilds the profile,
 * but only when the stored unionid matches the one passed in. isLogin and the getters read that
 * row, and logOut deletes it. Exceptions are printed and swallowed everywhere except in logOut.
 */
package track.com.pandaeyes.common

import android.text.TextUtils
import com.google.gson.Gson
import com.fensania.bianjie.pojo.UserInfoDataPojo
import com.fensania.bianjie.pojo.UserInfoItemPojo
import com.fensania.bianjie.pojo.UserInfoPojo
import io.realm.Realm

class UserUtils private constructor() {
    /**
     * The JVM initializes this nested object on first access, so exactly one UserUtils is ever
     * built.
     */
    private object Holder {
        val INSTANCE = UserUtils()
    }

    companion object {
        /**
         * The property's getter would otherwise compile to getInstance(), clashing on the JVM with
         * the function declared just below.
         */
        @get:JvmName("instanceLazy")
        val instance: UserUtils by lazy { Holder.INSTANCE }

        fun getInstance(): UserUtils = instance

    }

    /** Property forms of getUnionid() and getUserInfo(), as most callers read them. */
    val unionid: String? @JvmName("unionidValue") get() = getUnionid()

    /**
     * Renamed for the same reason: its default getter name would clash with getUserInfo().
     */
    val userInfo: UserInfoPojo? @JvmName("userInfoValue") get() = getUserInfo()

    /**
     * A row with an empty unionid or user_id counts as logged out. Any exception during the read
     * counts as logged out too.
     */
    fun isLogin(): Boolean {
        var uio: UserInfoPojo ?=null
        val realm = Realm.getDefaultInstance()
        try {
            // Only the first UserInfoPojo row is consulted, here and in every other reader in this
            // class.
            uio = realm.where(UserInfoPojo::class.java).findFirst()
            if (uio == null) {
                return false
            }
            // TextUtils.isEmpty treats null and "" alike, so either value blocks login.
            if (TextUtils.isEmpty(uio!!.unionid)) {
                return false
            }
            if (TextUtils.isEmpty(uio!!.user_id)) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // Each getDefaultInstance call is reference-counted, so this close balances the open
            // made before the try block.
            realm.close()
        }
        return true
    }

    fun getUnionid(): String? {
        var uio: UserInfoPojo ?=null
        val realm = Realm.getDefaultInstance()
        try {
            uio = realm.where(UserInfoPojo::class.java).findFirst()
            if (uio == null) {
                return null
            }
            // The return value is computed before the finally block closes the Realm.
            return uio?.unionid
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            realm.close()
        }
        return null
    }

    /**
     * Returns the first stored row, as found by findFirst, or null when there is none or the query
     * throws.
     */
    fun getUserInfo(): UserInfoPojo? {
        try {
            return Realm.getDefaultInstance().where(UserInfoPojo::class.java).findFirst()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            Realm.getDefaultInstance().close()
        }
        return null
    }

    /**
     * Builds a new object holding only the two ids and upserts it. copyToRealmOrUpdate inserts the
     * object or overwrites the row that has the same primary key, so any field not set here takes
     * the fresh UserInfoPojo's value.
     */
    fun saveUserLoginID(uniconid: String, user_id: String) {
        var uio = UserInfoPojo()
        uio.unionid = uniconid
        uio.user_id = user_id
        val realm = Realm.getDefaultInstance()
        try {
            // executeTransaction commits when the block finishes and cancels the transaction if
            // the block throws.
            realm.executeTransaction {
                it.copyToRealmOrUpdate(uio)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            realm.close()
        }

    }

    fun updateUserInfoByuniconID(uniconid: String?, fetched: UserInfoPojo) {
        var uio: UserInfoPojo?=null
        val realm = Realm.getDefaultInstance()
        try {
            uio = realm.where(UserInfoPojo::class.java).findFirst()
            // The nullable String equals extension treats null as equal to null. Stored "abc" with
            // "abc" rewrites the row, while "abd" writes nothing. With no stored row, a null
            // uniconid also passes and writes a row.
            if (uio?.unionid.equals(uniconid)) {
                var inUio = UserInfoPojo()
                // A null uniconid is stored as "".
                inUio.unionid = uniconid ?: ""
                // user_id is carried over from the stored row, while every profile field comes
                // from fetched.
                inUio.user_id = uio?.user_id ?: ""
                // Fresh data and user_info objects are built, so nothing from the previously
                // stored profile survives except user_id.
                inUio.data = UserInfoDataPojo()
                var userinfo = UserInfoItemPojo()
                inUio.data?.user_info = userinfo
                // Every missing fetched field falls back to "" (status to 0). A fetched object
                // with null data therefore yields a profile of blanks.
                userinfo.user_name = fetched.data?.user_info?.user_name ?: ""
                userinfo.unionid = fetched.data?.user_info?.unionid ?: ""
                userinfo.user_id = fetched.data?.user_info?.user_id ?: ""
                userinfo.head_img = fetched.data?.user_info?.head_img ?: ""
                userinfo.sex = fetched.data?.user_info?.sex ?: ""
                userinfo.status = fetched.data?.user_info?.status ?: 0
                userinfo.remarks = fetched.data?.user_info?.remarks ?: ""
                userinfo.phone = fetched.data?.user_info?.phone ?: ""
                userinfo.weixin = fetched.data?.user_info?.weixin ?: ""
                userinfo.school = fetched.data?.user_info?.school ?: ""
                userinfo.company = fetched.data?.user_info?.company ?: ""
                userinfo.profile = fetched.data?.user_info?.profile ?: ""
                userinfo.resoure_advantage = fetched.data?.user_info?.resoure_advantage ?: ""
                userinfo.needs_information = fetched.data?.user_info?.needs_information ?: ""
                userinfo.is_vip = fetched.data?.user_info?.is_vip ?: ""
                userinfo.is_saleman = fetched.data?.user_info?.is_saleman ?: ""
                userinfo.invited_code = fetched.data?.user_info?.invited_code ?: ""

                userinfo.qrcode_src = fetched.data?.user_info?.qrcode_src?:""
                userinfo.promotionpic_with_qrcode = fetched.data?.user_info?.promotionpic_with_qrcode?:""
                userinfo.upload_ads_img = fetched.data?.user_info?.upload_ads_img?:""
                userinfo.is_beggar_vip = fetched.data?.user_info?.is_beggar_vip ?: ""
                userinfo.viewed_times = fetched.data?.user_info?.viewed_times?:""
                userinfo.shared_times = fetched.data?.user_info?.shared_times?:""
                userinfo.articles = fetched.data?.user_info?.articles?:""
                userinfo.invited_vips = fetched.data?.user_info?.invited_vips?:""
                userinfo.invited_orders = fetched.data?.user_info?.invited_orders?:""
                userinfo.reward_count = fetched.data?.user_info?.reward_count?:""

                userinfo.qq = fetched.data?.user_info?.qq?:""
                userinfo.email = fetched.data?.user_info?.email?:""

                var gson=Gson()
                // The banner lists are kept as JSON text. A missing list serializes to the string
                // "null".
                userinfo.banners = gson.toJson(fetched.data?.user_info?.scroll_banners)
                userinfo.vipbanners = Gson().toJson(fetched.data?.user_info?.vip_banners)

                // The upsert replaces the stored row whose primary key matches inUio.
                realm.executeTransaction {
                    it.copyToRealmOrUpdate(inUio)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            realm.close()
        }
    }

    /**
     * Deletes every UserInfoPojo row, after which isLogin returns false. Exceptions here reach the
     * caller and skip the close call.
     */
    fun logOut() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.delete(UserInfoPojo::class.java)
        }
        realm.close()
    }
}
