/*
 * Gathers server addresses as static strings built from one base read at class load. HEAD copies
 * that base once, and each endpoint built on HEAD joins it to an index.php route at the same
 * moment, so all of them are fixed once the class is first used. Several endpoints share the bare
 * index.php path and differ only in the parameters a request adds. The page addresses and the
 * express lookup pieces do not use HEAD; the lookup pieces are fragments rather than whole
 * addresses.
 */
package com.dorrezo.kuaidibang.net;

/**
 * 
 * @Title: URLS.java
 * @Description: 网络请求URL
 * 
 */
public class URLS {
	/**
	 * System.getProperty is read once, during class initialization, and the default applies when
	 * the property is absent; setting the property after URLS has loaded changes nothing, since
	 * every derived constant already exists.
	 */
	private static String NORMAL = System.getProperty("kuaidibang.server", "http://api.express.example");// 线上, the setting kuaidibang.server points it elsewhere

	/**
	 * HEAD is public and not final, yet reassigning it later leaves the final endpoints unchanged,
	 * because each holds the string made at class initialization; only code that reads HEAD
	 * directly sees a new value.
	 */
	public static String HEAD = NORMAL;

	// 数据库名
	public static final String DB_NAME = "Express.db";// 数据库名

		/**
		 * 快递大宝
		 * */

	// 1.1注册
	public final static String REGISTER = HEAD + "/index.php?r=user/register";

	// 1.2忘记密码
	public final static String FORGETPWD = HEAD + "/index.php?r=user/lost";

	// 1.3获取验证码
	public final static String REGISTERCODE = HEAD + "/index.php?r=user/yzm";

	// 1.4登录
	public final static String LOGIN = HEAD + "/index.php?r=user/login";

	// 12.1 首页列表图
	public final static String ADIMAGES = HEAD + "/index.php?r=homeads/list";

	// 2.1 热门动态（全部动态）
	public final static String HOTDONGTAI = HEAD + "/index.php?r=dongtai/hotdongtai";

	// 2.2 点赞动态
	public final static String ZANDONGTAI = HEAD + "/index.php?r=dongtai/zandongtai";

	// 2.3 动态详情
	public final static String HOTDONGTAIDETAIL = HEAD + "/index.php";

    // 2.4 评论动态
    public final static String PINGLUNDONGTAI = HEAD + "/index.php?r=dongtai/pinglundongtai";


	// 5.1 手机业务 --- ---短信模板列表
	public final static String SMSLIST = HEAD + "/index.php?r=template/sel";

	// 5.2 手机业务 ---新增短信模板
	public final static String SMSADD = HEAD + "/index.php?r=template/create";

	// 5.3 手机业务 --- 编辑短信模板
	public final static String SMSEDIT = HEAD + "/index.php?r=template/update";

	// 5.4 手机业务 --- 删除短信模板
	public final static String SMSDEL = HEAD + "/index.php?r=template/del";

	// 5.5 手机业务 --- 发送短信
	public final static String SENDSMS = HEAD + "/index.php?r=user/shortmessage";


	// 6.1客户－－客户联系人列表

	public final static String CONTACTLIST = HEAD + "/index.php?r=contact/clist";

	// 6.2客户－－客户联系人详情

	public final static String CONTACTDETAIL = HEAD + "/index.php?r=contact/detail";

  // 6.3客户－－推荐的人的联系人列表

    public final static String RECOMMENDCONTACTLIST = HEAD + "/index.php?r=contact/ctuijian";

    // 6.4客户－－添加客户联系人

    public final static String CONTACTADD = HEAD + "/index.php?r=contact/cadd";

    // 6.5客户－－删除客户联系人

    public final static String CONTACTDELETE = HEAD + "/index.php?r=contact/cdel";

    // 6.6客户－－联系人标签-分组列表

    public final static String CONTACTLABELGROUPS = HEAD + "/index.php?r=tag/tlist";

    // 6.7客户－－联系人标签-分组列表-删除分组

    public final static String CONTACTLABELGROUPDETELE = HEAD + "/index.php?r=tag/tdel";

    //6.8客户－－联系人标签-分组列表-添加分组

    public final static String CONTACTLABELGROUPADD = HEAD + "/index.php?r=tag/tadd";

    //6.9客户－－设置按照标签-分组列表联系人

    public final static String CONTACTLABELGROUPADDMEMBER = HEAD + "/index.php?r=tag/settaguser";

    //6.10客户－－客户列表

    public final static String CUSTOMERLIST = HEAD + "/index.php?r=customer/clist";

    //6.11客户－－客户列表-添加客户列表

    public final static String CUSTOMERADD = HEAD + "/index.php?r=customer/cadd";

    //6.12客户－－客户列表-删除客户列表
    public final static String CUSTOMERDETELE = HEAD + "/index.php?r=customer/cdel";

	// 3.1 发现  动态列表
    public final static String FINDDYNAMICLIST = HEAD + "/index.php";

    // 3.2 发现  发布动态
    public final static String FINDDYNAMICRELEASE = HEAD + "/index.php?r=dongtai/dtadd";

    // 4.1 发现  资讯列表
    public final static String FINDNEWSLIST = HEAD + "/index.php?r=zixun/zxlist";

    // 4.2 发现  资讯评论
    public final static String FINDNEWSCOMMENT = HEAD + "/index.php?r=zixun/plzx";

    // 4.3 发现  资讯评论列表
    public final static String FINDNEWSCOMMENTLIST = HEAD + "/index.php";

    // 4.4 发现  资讯评论点赞列表
    public final static String FINDNEWSCOMMENTZAN = HEAD + "/index.php?r=zixun/zxzan";


    // 7.1 我-我 个人资料
    public final static String USERDETAIL = HEAD + "/index.php?r=user/info";

    // 7.2 我-我 个人资料编辑
    public final static String USEREDIT = HEAD + "/index.php?r=user/useredit";

    // 7.3 我-我 个人资料编辑-上传图片
    public final static String USERHEADIMGEDIT = HEAD + "/index.php?r=user/photo";

    // 7.4 我-我 个人资料编辑-关注列表
    public final static String USERATTENTION = HEAD + "/index.php?r=contact/guanzhulist";

    //7.5 我-我 个人资料编辑-粉丝列表
    public final static String USERFANS = HEAD + "/index.php?r=contact/fanslist";

    //7.5 我-我 个人资料编辑-关注
    public final static String ATTENTION = HEAD + "/index.php?r=contact/guanzhu";

    //7.6修改密码

    public final static String EDITPSD = HEAD + "/index.php?r=user/update";

    //7.7我-意见反馈
    public final static String FEEDBACK = HEAD + "/index.php?r=user/feedback";

    //7.8 我-生成二维码
    public final static String ZHIFUBAO = HEAD + "/index.php?r=alipay/createqrcode";


	/**
	 * 
	 * @Description: H5网址
	 */

	public static final String URLConstant = "http://www.express.example"; // H5首页
	/**
	 * Same value as URLConstant under a second name.
	 */
	public static final String HOME_PAGE = URLConstant;

	/**
	 * A fixed page address that neither system property affects.
	 */
	public static final String WEIBO_PAGE = "http://www.weibo.cn/u/1000000000";

	/**
	 * Built from URLConstant, so it follows the page host, not HEAD.
	 */
	public static final String WEIXIN_PAGE = URLConstant + "/weixin.html";

	/**
	 * Read once at class load like the API base, but independent of HEAD and URLConstant, so
	 * moving the API leaves the lookup site where it is.
	 */
	public static final String KUAIDI = System.getProperty("kuaidibang.kuaidi", "http://www.kuaidi.com"); // 快递查询网站, the setting kuaidibang.kuaidi points it elsewhere

	/**
	 * A path fragment ending in a dash, not a full address: joined as KUAIDI + MATCH_COMPANY + x +
	 * HTML, a value x gives an address ending in "-x.html".
	 */
	public static final String MATCH_COMPANY = "/api-appajaxselectinfo-"; // 匹配公司

	/**
	 * Same shape as MATCH_COMPANY: a fragment that needs a value and a suffix after it before it
	 * forms an address.
	 */
	public static final String QUERY_EXPRESS_RESULT = "/api-appajaxselectcourierinfo-"; // 结果查询

	/**
	 * A bare suffix with no host or path, usable only as the end of a longer address.
	 */
	public static final String HTML = ".html";

	/**
	 * 
	 * @Description: 网络请求
	 */
	public static final String URLS_CHECK_VERSION = HEAD + "/index.php?r=user/Android"; // 版本升级

	// 佣金

	public final static String TIXIAN = HEAD + "/index.php?r=alipay/tixian"; // 提现

	/**
	 * Like every endpoint built on HEAD, fixed to the base present at class initialization.
	 */
	public final static String MINGXI = HEAD + "/index.php?r=alipay/moneylist"; // 明细

	public final static String DELET_DOTAI = HEAD + "/index.php?r=dongtai/dtdel"; // 删除动态

}
