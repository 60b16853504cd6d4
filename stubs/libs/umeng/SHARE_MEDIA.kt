/*
 * Stand-in for UMeng's platform list (com.umeng.socialize.bean.SHARE_MEDIA): the platforms this app shares to.
 */
package com.umeng.socialize.bean

enum class SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE }
