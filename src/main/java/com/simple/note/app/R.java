package com.simple.note.app;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_push_note = 0x7f0700b6;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f0700f5;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f0700f6;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f0700f7;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f0700f8;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f0700f9;
    public static int node_modules_reactvision_reactviro_dist_components_resources_viro_blank = 0x7f0700fa;
    public static int node_modules_reactvision_reactviro_dist_components_resources_viro_spinner_1 = 0x7f0700fb;
    public static int node_modules_reactvision_reactviro_dist_components_resources_viro_spinner_1_w = 0x7f0700fc;
    public static int node_modules_reactvision_reactviro_dist_components_resources_viro_spinner_1a = 0x7f0700fd;
    public static int node_modules_reactvision_reactviro_dist_components_resources_viro_spinner_1a_w = 0x7f0700fe;
    public static int rn_edit_text_material = 0x7f070111;
    public static int src_assets_classicconnectoronboarding = 0x7f070113;
    public static int src_assets_classicmonsteronboarding = 0x7f070114;
    public static int src_assets_static_autoprint = 0x7f070115;
    public static int src_assets_static_bell = 0x7f070116;
    public static int src_assets_static_blindbox = 0x7f070117;
    public static int src_assets_static_collector = 0x7f070118;
    public static int src_assets_static_connection2_actiondownload = 0x7f070119;
    public static int src_assets_static_connection2_actionprintcircle = 0x7f07011a;
    public static int src_assets_static_connection2_actionsharecircle = 0x7f07011b;
    public static int src_assets_static_connection2_connectionmodalbackground = 0x7f07011c;
    public static int src_assets_static_connection2_guidenetworkconnection = 0x7f07011d;
    public static int src_assets_static_connection2_guidenetworkregistration = 0x7f07011e;
    public static int src_assets_static_connection2_guidepoweron = 0x7f07011f;
    public static int src_assets_static_connection2_labelsaveimage = 0x7f070120;
    public static int src_assets_static_connection2_labelsharesend = 0x7f070121;
    public static int src_assets_static_connection3_modalcornerdecoration = 0x7f070122;
    public static int src_assets_static_connection3_switchconnectiontitle = 0x7f070123;
    public static int src_assets_static_connection3_titleraysleft = 0x7f070124;
    public static int src_assets_static_connection3_titleraysright = 0x7f070125;
    public static int src_assets_static_connection3_unbindcurrentdevicetitle = 0x7f070126;
    public static int src_assets_static_connection3_unbindstep1deviceon = 0x7f070127;
    public static int src_assets_static_connection3_unbindstep2longpress = 0x7f070128;
    public static int src_assets_static_connection3_unbindstep3release = 0x7f070129;
    public static int src_assets_static_connection3_unbindsteparrow = 0x7f07012a;
    public static int src_assets_static_connection4_switchconnectiontitle = 0x7f07012b;
    public static int src_assets_static_connection4_titleraysleft = 0x7f07012c;
    public static int src_assets_static_connection4_titleraysright = 0x7f07012d;
    public static int src_assets_static_connection4_unbindcurrentdevicetitle = 0x7f07012e;
    public static int src_assets_static_connection4_unbindmodalbackground = 0x7f07012f;
    public static int src_assets_static_connection4_unbindstep1deviceon = 0x7f070130;
    public static int src_assets_static_connection4_unbindstep2longpress = 0x7f070131;
    public static int src_assets_static_connection4_unbindstep3release = 0x7f070132;
    public static int src_assets_static_connection4_unbindsteparrow = 0x7f070133;
    public static int src_assets_static_connection5_unbindstep1 = 0x7f070134;
    public static int src_assets_static_connection5_unbindstep2 = 0x7f070135;
    public static int src_assets_static_connection5_unbindstep3 = 0x7f070136;
    public static int src_assets_static_connection_connectionmodalbackground = 0x7f070137;
    public static int src_assets_static_connection_continuearrow = 0x7f070138;
    public static int src_assets_static_connection_greenlightinstruction = 0x7f070139;
    public static int src_assets_static_connection_longpressinstruction = 0x7f07013a;
    public static int src_assets_static_contact = 0x7f07013b;
    public static int src_assets_static_cover = 0x7f07013c;
    public static int src_assets_static_device_bluetooth = 0x7f07013d;
    public static int src_assets_static_device_bluetoothactive2 = 0x7f07013e;
    public static int src_assets_static_device_bluetoothinactive2 = 0x7f07013f;
    public static int src_assets_static_device_devicev1 = 0x7f070140;
    public static int src_assets_static_device_devicev2 = 0x7f070141;
    public static int src_assets_static_device_personaldeviceactive2 = 0x7f070142;
    public static int src_assets_static_device_personaldeviceinactive2 = 0x7f070143;
    public static int src_assets_static_device_wifi = 0x7f070144;
    public static int src_assets_static_device_wifiactive2 = 0x7f070145;
    public static int src_assets_static_device_wifiinactive2 = 0x7f070146;
    public static int src_assets_static_group_avator = 0x7f070147;
    public static int src_assets_static_icon_copy = 0x7f070148;
    public static int src_assets_static_icon_edit = 0x7f070149;
    public static int src_assets_static_icon_icon_add_friend = 0x7f07014a;
    public static int src_assets_static_icon_icon_add_group = 0x7f07014b;
    public static int src_assets_static_icon_icon_friend_request = 0x7f07014c;
    public static int src_assets_static_icon_icon_group_add = 0x7f07014d;
    public static int src_assets_static_icon_icon_group_create = 0x7f07014e;
    public static int src_assets_static_icon_icon_note_response = 0x7f07014f;
    public static int src_assets_static_icon_icon_print = 0x7f070150;
    public static int src_assets_static_icon_icon_search = 0x7f070151;
    public static int src_assets_static_icon_icon_share = 0x7f070152;
    public static int src_assets_static_icon_icon_unread_note = 0x7f070153;
    public static int src_assets_static_icon_image_delete = 0x7f070154;
    public static int src_assets_static_icon_image_move = 0x7f070155;
    public static int src_assets_static_icon_image_resize = 0x7f070156;
    public static int src_assets_static_icon_index_to_friend = 0x7f070157;
    public static int src_assets_static_icon_index_to_random = 0x7f070158;
    public static int src_assets_static_icon_index_to_sent = 0x7f070159;
    public static int src_assets_static_icon_index_to_setting = 0x7f07015a;
    public static int src_assets_static_icon_login_icon = 0x7f07015b;
    public static int src_assets_static_icon_save = 0x7f07015c;
    public static int src_assets_static_icon_tool_clear = 0x7f07015d;
    public static int src_assets_static_icon_tool_delete = 0x7f07015e;
    public static int src_assets_static_icon_tool_eraser = 0x7f07015f;
    public static int src_assets_static_icon_tool_move = 0x7f070160;
    public static int src_assets_static_icon_tool_pen = 0x7f070161;
    public static int src_assets_static_icon_tool_resize = 0x7f070162;
    public static int src_assets_static_icon_tool_rotate = 0x7f070163;
    public static int src_assets_static_icon_tool_text = 0x7f070164;
    public static int src_assets_static_icon_tool_undo = 0x7f070165;
    public static int src_assets_static_icon_tool_upload = 0x7f070166;
    public static int src_assets_static_loading_loading = 0x7f070167;
    public static int src_assets_static_logo = 0x7f070168;
    public static int src_assets_static_tabbar_collection_tabbar = 0x7f070169;
    public static int src_assets_static_tabbar_index_tabbar = 0x7f07016a;

    private drawable() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 0x7f090048;

    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class raw {
    public static int keep = 0x7f0f0000;

    private raw() {}
  }

  public static final class string {
    public static int agc_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 0x7f10001b;
    public static int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f10001c;
    public static int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f10001d;
    public static int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f10001e;
    public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f10001f;
    public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f100020;
    public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 0x7f100021;
    public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f100022;
    public static int agc_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 0x7f100023;
    public static int agc_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 0x7f100024;
    public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f100025;
    public static int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f100026;
    public static int agc_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 0x7f100027;
    public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f100028;
    public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f100029;
    public static int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f10002a;
    public static int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f10002b;
    public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f10002c;
    public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f10002d;
    public static int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f10002e;
    public static int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f10002f;
    public static int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f100030;
    public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f100031;
    public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f100032;
    public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f100033;
    public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f100034;
    public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f100035;
    public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f100036;
    public static int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f100037;
    public static int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f100038;
    public static int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f100039;
    public static int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f10003a;
    public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f10003b;
    public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f10003c;
    public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f10003d;
    public static int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f10003e;
    public static int agc_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 0x7f10003f;
    public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f100040;
    public static int agc_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 0x7f100041;
    public static int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f100042;
    public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f100043;
    public static int agc_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 0x7f100044;
    public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f100045;
    public static int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f100046;
    public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 0x7f100047;
    public static int agc_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 0x7f100048;
    public static int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f100049;
    public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f10004a;
    public static int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f10004b;
    public static int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f10004c;
    public static int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f10004d;
    public static int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f10004e;
    public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 0x7f10004f;
    public static int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f100050;
    public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f100051;
    public static int agc_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 0x7f100052;
    public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 0x7f100053;
    public static int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f100054;
    public static int agc_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 0x7f100055;
    public static int agc_plugin_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 0x7f100056;
    public static int agc_plugin_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f100057;
    public static int agc_plugin_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f100058;
    public static int agc_plugin_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f100059;
    public static int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f10005a;
    public static int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f10005b;
    public static int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3 = 0x7f10005c;
    public static int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f10005d;
    public static int agc_plugin_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 0x7f10005e;
    public static int agc_plugin_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 0x7f10005f;
    public static int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f100060;
    public static int agc_plugin_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f100061;
    public static int agc_plugin_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 0x7f100062;
    public static int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f100063;
    public static int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f100064;
    public static int agc_plugin_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f100065;
    public static int agc_plugin_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f100066;
    public static int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f100067;
    public static int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f100068;
    public static int agc_plugin_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f100069;
    public static int agc_plugin_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f10006a;
    public static int agc_plugin_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f10006b;
    public static int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f10006c;
    public static int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f10006d;
    public static int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f10006e;
    public static int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f10006f;
    public static int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f100070;
    public static int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f100071;
    public static int agc_plugin_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f100072;
    public static int agc_plugin_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f100073;
    public static int agc_plugin_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f100074;
    public static int agc_plugin_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f100075;
    public static int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f100076;
    public static int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f100077;
    public static int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f100078;
    public static int agc_plugin_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f100079;
    public static int agc_plugin_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 0x7f10007a;
    public static int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f10007b;
    public static int agc_plugin_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 0x7f10007c;
    public static int agc_plugin_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f10007d;
    public static int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f10007e;
    public static int agc_plugin_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 0x7f10007f;
    public static int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f100080;
    public static int agc_plugin_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f100081;
    public static int agc_plugin_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 0x7f100082;
    public static int agc_plugin_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f100083;
    public static int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f100084;
    public static int agc_plugin_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f100085;
    public static int agc_plugin_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f100086;
    public static int agc_plugin_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f100087;
    public static int agc_plugin_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f100088;
    public static int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4 = 0x7f100089;
    public static int agc_plugin_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f10008a;
    public static int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f10008b;
    public static int agc_plugin_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 0x7f10008c;
    public static int agc_plugin_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f10008d;
    public static int agc_plugin_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 0x7f10008e;
    public static int app_name = 0x7f100091;
    public static int ble_connection_channel = 0x7f100093;
    public static int ble_connection_text = 0x7f100094;
    public static int react_native_dev_server_ip = 0x7f100188;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f11000d;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 0x7f130006;

    private xml() {}
  }
}
