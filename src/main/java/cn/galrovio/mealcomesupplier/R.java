package cn.galrovio.mealcomesupplier;

public final class R {
    public static final class attr {
        public static final int orientation = 0x7f010000;
    }
    public static final class color {
        public static final int bar=0x7f040001;
        public static final int canvas=0x7f040000;
    }
    public static final class drawable {
        public static final int busy=0x7f020000;
        public static final int darkdenim3=0x7f020001;
        public static final int ic_arrow_left=0x7f020002;
        public static final int ic_arrow_right=0x7f020003;
        public static final int ic_cancel=0x7f020004;
        public static final int ic_hl_link=0x7f020005;
        public static final int ic_link=0x7f020006;
        public static final int ic_list=0x7f020007;
        public static final int ic_magnifying_glass=0x7f020008;
        public static final int ic_nolink=0x7f020009;
        public static final int mo_back=0x7f02000a;
        public static final int mo_flash_off=0x7f02000b;
        public static final int mo_flash_on=0x7f02000c;
        public static final int mo_fnscanner_album=0x7f02000d;
        public static final int mo_fnscanner_arrow=0x7f02000e;
        public static final int mo_fnscanner_back_img=0x7f02000f;
        public static final int mo_fnscanner_bg=0x7f020010;
        public static final int mo_fnscanner_heaer_bg=0x7f020011;
        public static final int mo_fnscanner_light=0x7f020012;
        public static final int mo_fnscanner_light_light=0x7f020013;
        public static final int mo_welcomepage_img_red=0x7f020014;
        public static final int mo_welcomepage_img_write=0x7f020015;
        public static final int page_num=0x7f020016;
        public static final int slider=0x7f020017;
        public static final int tiled_background=0x7f020018;
        public static final int uz_copyright=0x7f020019;
        public static final int uz_icon=0x7f02001a;
        public static final int uz_pull_down_refresh_arrow=0x7f02001b;
        public static final int uz_splash_bg=0x7f02001c;
    }
    public static final class id {
        public static final int backBtn=0x7f050013;
        public static final int borderLine=0x7f050026;
        public static final int browserPager=0x7f05002b;
        public static final int btn=0x7f05001e;
        public static final int cancel=0x7f050016;
        public static final int docNameText=0x7f050014;
        public static final int fakeLayout=0x7f050025;
        public static final int fn_auto_focus=0x7f050000;
        public static final int fn_decode=0x7f050001;
        public static final int fn_decode_failed=0x7f050002;
        public static final int fn_decode_succeeded=0x7f050003;
        public static final int fn_launch_product_query=0x7f050004;
        public static final int fn_quit=0x7f050005;
        public static final int fn_restart_preview=0x7f050006;
        public static final int fn_return_scan_result=0x7f050007;
        public static final int imageRectLayout=0x7f050021;
        public static final int itemImage=0x7f050022;
        public static final int itemText=0x7f050023;
        public static final int loadProgress=0x7f05002a;
        public static final int lowerButtons=0x7f05001a;
        public static final int mo_fnscanner_back=0x7f05000c;
        public static final int mo_fnscanner_light=0x7f05000e;
        public static final int mo_fnscanner_photo=0x7f05000d;
        public static final int mo_fnscanner_preview_view=0x7f050009;
        public static final int mo_fnscanner_viewfinder_view=0x7f05000a;
        public static final int nvTabbarLayout=0x7f050024;
        public static final int outlineButton=0x7f050012;
        public static final int page=0x7f050028;
        public static final int pageNumber=0x7f05001c;
        public static final int pageSlider=0x7f05001b;
        public static final int photoView=0x7f050029;
        public static final int rl_root=0x7f050008;
        public static final int searchBack=0x7f050018;
        public static final int searchButton=0x7f050011;
        public static final int searchForward=0x7f050019;
        public static final int searchText=0x7f050017;
        public static final int switcher=0x7f05000f;
        public static final int text=0x7f05001d;
        public static final int title=0x7f050027;
        public static final int topBar=0x7f050010;
        public static final int topBar2=0x7f050015;
        public static final int topbar=0x7f05000b;
        public static final int viewGroup=0x7f050020;
        public static final int viewpager=0x7f05001f;
    }
    public static final class layout {
        public static final int activity_land_scanner=0x7f030000;
        public static final int activity_open_land_scanner=0x7f030001;
        public static final int activity_open_scanner=0x7f030002;
        public static final int activity_scanner=0x7f030003;
        public static final int buttons=0x7f030004;
        public static final int main=0x7f030005;
        public static final int mo_demo_main_activity=0x7f030006;
        public static final int mo_fnscanner_main=0x7f030007;
        public static final int mo_welcomepage_activity_layout=0x7f030008;
        public static final int nv_tabbar_item_layout=0x7f030009;
        public static final int nv_tabbar_main_layout=0x7f03000a;
        public static final int outline_entry=0x7f03000b;
        public static final int photo_browser_item_layout=0x7f03000c;
        public static final int photobrowser_main_layout=0x7f03000d;
        public static final int picker_entry=0x7f03000e;
    }
    public static final class string {
        public static final int app_name=0x7f06000d;
        public static final int back=0x7f06000e;
        public static final int cancel=0x7f060010;
        public static final int cancel_txt=0x7f060003;
        public static final int confirm=0x7f06000f;
        public static final int enter_password=0x7f060009;
        public static final int link_control=0x7f06000c;
        public static final int no_media_hint=0x7f060001;
        public static final int no_media_warning=0x7f060000;
        public static final int open_failed=0x7f060002;
        public static final int outline_title=0x7f060008;
        public static final int picker_title=0x7f060007;
        public static final int prompt=0x7f060011;
        public static final int search_backwards=0x7f060004;
        public static final int search_document=0x7f060006;
        public static final int search_forwards=0x7f060005;
        public static final int searching_=0x7f06000b;
        public static final int text_not_found=0x7f06000a;
    }
    public static final class style {
        public static final int AppTheme=0x7f070001;
        public static final int Theme_NoBackground_NoTitle=0x7f070000;
    }
    public static final class styleable {
        public static final int[] ViewfinderView = {
            0x7f010000
        };
        public static final int ViewfinderView_orientation = 0;
    }
}
