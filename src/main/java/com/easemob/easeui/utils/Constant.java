/*
 * Shared constants: storage paths under the app folder, server status codes and base URLs, advert
 * type codes, a default section list, and string keys for extras, preferences, chat list items and
 * message attributes. Interface fields are implicitly public static final. Each value is therefore
 * fixed when the interface is first initialised.
 */
package com.easemob.easeui.utils;

import android.os.Environment;

public interface Constant {
    // 文件路径
    String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    String APP_PATH = SDCARD + "/soucheng";
    /**
     * A String.format pattern. compressImageWrite fills %s with a file name, so "a.jpg" becomes
     * APP_PATH + "/a.jpg".
     */
    String FILE_PATH = APP_PATH + "/%s";
    String DOWN_PATH = APP_PATH + "/down";

    // 返回状态码
    String RS_OK = "0";
    String RS_PLS_RELOGIN = "7";

    // 软件URL
    String URL = "http://203.0.113.10:8080";
    String PIC_URL = "http://203.0.113.10:80/";

    // 广告类型
    int ADV_STORE = 0;
    int ADV_HTML = 1;
    int ADV_BUY = 2;

    // 默认板块
    String DEF_SECTION = "{sectionsList:[{c_id:\"0\",title:\"推荐\",pub_flg:\"0\"},{c_id:\"1\",title:\"美食\",pub_flg:\"0\"},{c_id:\"2\",title:\"酒店\",pub_flg:\"0\"},{c_id:\"3\",title:\"房产\",pub_flg:\"0\"},{c_id:\"4\",title:\"旅游\",pub_flg:\"0\"},{c_id:\"5\",title:\"汽车\",pub_flg:\"0\"},{c_id:\"6\",title:\"招聘\",pub_flg:\"1\"},{c_id:\"7\",title:\"求职\",pub_flg:\"1\"},{c_id:\"8\",title:\"娱乐\",pub_flg:\"0\"},{c_id:\"9\",title:\"休闲\",pub_flg:\"0\"},{c_id:\"10\",title:\"美容\",pub_flg:\"0\"},{c_id:\"11\",title:\"婚恋\",pub_flg:\"1\"},{c_id:\"12\",title:\"生活\",pub_flg:\"0\"},{c_id:\"13\",title:\"教育\",pub_flg:\"0\"},{c_id:\"14\",title:\"宠物\",pub_flg:\"1\"},{c_id:\"15\",title:\"新闻\",pub_flg:\"1\"},{c_id:\"16\",title:\"装修\",pub_flg:\"0\"},{c_id:\"17\",title:\"建材\",pub_flg:\"0\"},{c_id:\"18\",title:\"家具\",pub_flg:\"0\"},{c_id:\"19\",title:\"紫砂\",pub_flg:\"0\"},{c_id:\"20\",title:\"茶道\",pub_flg:\"0\"},{c_id:\"21\",title:\"美酒\",pub_flg:\"0\"},{c_id:\"22\",title:\"二手\",pub_flg:\"1\"},{c_id:\"23\",title:\"论坛\",pub_flg:\"0\"},{c_id:\"24\",title:\"广告\",pub_flg:\"0\"},{c_id:\"25\",title:\"出租\",pub_flg:\"1\"},{c_id:\"26\",title:\"转让\",pub_flg:\"1\"},{c_id:\"27\",title:\"家政\",pub_flg:\"0\"},{c_id:\"28\",title:\"运动\",pub_flg:\"0\"},{c_id:\"29\",title:\"花木\",pub_flg:\"0\"},{c_id:\"30\",title:\"物流\",pub_flg:\"0\"},{c_id:\"31\",title:\"快递\",pub_flg:\"0\"},{c_id:\"32\",title:\"便民\",pub_flg:\"0\"},{c_id:\"33\",title:\"珠宝\",pub_flg:\"0\"}]}";

    // 共用
    interface Extras {
        String FLAG_USER_NO = "flag_user_no";
        String FLAG_USER_PWD = "flag_user_pwd";
        String FLAG_REPLY_NUM = "flag_reply_num";
        String FLAG_CODE = "flag_code";
        String FLAG_PHONE = "flag_phone";
        String FLAG_INFO_ID = "flag_info_id";
        String FLAG_TYPE = "flag_type";
        String FLAG_TITLE = "flag_title";
        String FLAG_CAG_ID = "flag_category_id";
        String FLAG_CAG_NAME = "flag_category_name";
        String FLAG_SHOP_ID = "flag_shop_id";
        String FLAG_INFO_TYPE = "flag_info_type";
        String FLAG_SEC_ID = "flag_sec_id";
        String FLAG_C_ID = "flag_c_id";
        String FLAG_ADDR = "flag_addr";
        String FLAG_LATLNG = "flag_latlng";
        String FLAG_PLC_NAME = "flag_plc_name";
        String FLAG_PLC_TYPE = "flag_plc_type";
        String FLAG_TAG_INFO = "flag_tag_info";
    }

    interface SharedKey {
        /**
         * The one key in SharedKey. It is separate from the Extras keys.
         */
        String CONFIG_SECTION = "config_section";
    }

    String ACCOUNT_REMOVED = "account_removed";

    String CHAT_ROOM = "item_chatroom";

    String APP_SOUCHENG = "app_soucheng";

    String NEW_FRIENDS_USERNAME = "item_new_friends";

    String GROUP_USERNAME = "item_groups";

    /**
     * 聊天机器人
     */
    String CHAT_ROBOT = "item_robots";

    /**
     * 消息类型
     */
    String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    /**
     * 是否是语音通话记录
     */
    String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    /**
     * 是否是视频通话记录
     */
    String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
