package com.calmetro.bugshot;

public final class R {

    public static final class anim {
        public static final int reverse_down_anim = 2130968576;
        public static final int reverse_up_anim = 2130968577;
        public static final int rotating_anim = 2130968578;
    }

    public static final class attr {
        public static final int backgroundColor = 2130771968;
        public static final int bg = 2130771969;
        public static final int cardBackgroundColor = 2130771976;
        public static final int cardCornerRadius = 2130771977;
        public static final int cardElevation = 2130771978;
        public static final int cardMaxElevation = 2130771979;
        public static final int cardPreventCornerOverlap = 2130771981;
        public static final int cardUseCompatPadding = 2130771980;
        public static final int circleWidth = 2130771970;
        public static final int contentPadding = 2130771982;
        public static final int contentPaddingBottom = 2130771986;
        public static final int contentPaddingLeft = 2130771983;
        public static final int contentPaddingRight = 2130771984;
        public static final int contentPaddingTop = 2130771985;
        public static final int dotCount = 2130771971;
        public static final int firstColor = 2130771972;
        public static final int secondColor = 2130771973;
        public static final int selectColor = 2130771974;
        public static final int splitSize = 2130771975;
    }

    public static final class color {
        public static final int black = 2131230720;
        public static final int cardview_dark_background = 2131230721;
        public static final int cardview_light_background = 2131230722;
        public static final int cardview_shadow_end_color = 2131230723;
        public static final int cardview_shadow_start_color = 2131230724;
        public static final int gray = 2131230725;
        public static final int recording = 2131230726;
        public static final int trans = 2131230727;
        public static final int unable = 2131230728;
        public static final int white = 2131230729;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
        public static final int cardview_compat_inset_shadow = 2131034114;
        public static final int cardview_default_elevation = 2131034115;
        public static final int cardview_default_radius = 2131034116;
    }

    public static final class drawable {
        public static final int anim = 2130837504;
        public static final int arrow = 2130837505;
        public static final int back = 2130837506;
        public static final int boarder = 2130837507;
        public static final int brush = 2130837508;
        public static final int circle = 2130837509;
        public static final int color = 2130837510;
        public static final int done = 2130837511;
        public static final int ic_launcher = 2130837512;
        public static final int image = 2130837513;
        public static final int line = 2130837514;
        public static final int list = 2130837515;
        public static final int load_failed = 2130837516;
        public static final int load_succeed = 2130837517;
        public static final int loading = 2130837518;
        public static final int menu = 2130837519;
        public static final int microphone = 2130837520;
        public static final int pause = 2130837521;
        public static final int play = 2130837522;
        public static final int pull_icon_big = 2130837523;
        public static final int pullup_icon_big = 2130837524;
        public static final int record = 2130837525;
        public static final int rect = 2130837526;
        public static final int refresh_failed = 2130837527;
        public static final int refresh_succeed = 2130837528;
        public static final int refreshing = 2130837529;
        public static final int s = 2130837530;
        public static final int share = 2130837531;
        public static final int size = 2130837532;
        public static final int stop_recording = 2130837533;
        public static final int text = 2130837534;
        public static final int trash = 2130837535;
        public static final int undo = 2130837536;
        public static final int voice = 2130837537;
    }

    public static final class id {
        public static final int DeleteButton = 2131361801;
        public static final int PlayButton = 2131361799;
        public static final int RecorderButton = 2131361800;
        public static final int action_settings = 2131361832;
        public static final int audio = 2131361820;
        public static final int back = 2131361792;
        public static final int back_to = 2131361795;
        public static final int bottom_layout = 2131361815;
        public static final int color_picker = 2131361817;
        public static final int container = 2131361813;
        public static final int content_view = 2131361794;
        public static final int doodle_surfaceview = 2131361814;
        public static final int duration = 2131361796;
        public static final int ed_container = 2131361823;
        public static final int et = 2131361824;
        public static final int giv_anim = 2131361804;
        public static final int head_view = 2131361803;
        public static final int list = 2131361821;
        public static final int loading = 2131361826;
        public static final int loading_icon = 2131361810;
        public static final int loadmore_view = 2131361808;
        public static final int loadstate_iv = 2131361812;
        public static final int loadstate_tv = 2131361811;
        public static final int menu_btn = 2131361825;
        public static final int picture_picker = 2131361819;
        public static final int progressBar = 2131361827;
        public static final int pull_icon = 2131361828;
        public static final int pullup_icon = 2131361809;
        public static final int refresh_view = 2131361793;
        public static final int refreshing_icon = 2131361829;
        public static final int save = 2131361797;
        public static final int shape_picker = 2131361818;
        public static final int share = 2131361822;
        public static final int state_iv = 2131361831;
        public static final int state_tv = 2131361830;
        public static final int text = 2131361807;
        public static final int thumb = 2131361805;
        public static final int timestamp = 2131361806;
        public static final int undo = 2131361816;
        public static final int viewVolume = 2131361798;
        public static final int webView = 2131361802;
    }

    public static final class layout {
        public static final int activity_list = 2130903040;
        public static final int activity_recorder = 2130903041;
        public static final int activity_web = 2130903042;
        public static final int gif_headview = 2130903043;
        public static final int list_item_layout = 2130903044;
        public static final int listview = 2130903045;
        public static final int load_more = 2130903046;
        public static final int main_layout = 2130903047;
        public static final int refresh_head = 2130903048;
    }

    public static final class menu {
        public static final int main = 2131296256;
    }

    public static final class string {
        public static final int action_settings = 2131165184;
        public static final int add_text = 2131165185;
        public static final int album = 2131165186;
        public static final int app_name = 2131165187;
        public static final int arrow = 2131165188;
        public static final int audio = 2131165189;
        public static final int audio_tips = 2131165190;
        public static final int back = 2131165191;
        public static final int black = 2131165192;
        public static final int blue = 2131165193;
        public static final int brush = 2131165194;
        public static final int bug_list = 2131165195;
        public static final int camera = 2131165196;
        public static final int cancel = 2131165197;
        public static final int choose_color = 2131165198;
        public static final int choose_picture = 2131165199;
        public static final int choose_shape = 2131165200;
        public static final int circle = 2131165201;
        public static final int color = 2131165202;
        public static final int delete = 2131165203;
        public static final int failed = 2131165204;
        public static final int finish = 2131165205;
        public static final int green = 2131165206;
        public static final int head = 2131165223;
        public static final int hello_world = 2131165207;
        public static final int job_done = 2131165208;
        public static final int line = 2131165209;
        public static final int load_fail = 2131165224;
        public static final int load_succeed = 2131165225;
        public static final int loading = 2131165226;
        public static final int network_error = 2131165210;
        public static final int no_text = 2131165211;
        public static final int pull_to_refresh = 2131165227;
        public static final int pullup_to_load = 2131165228;
        public static final int rechoose_picture = 2131165212;
        public static final int rectangle = 2131165213;
        public static final int red = 2131165214;
        public static final int refresh_fail = 2131165229;
        public static final int refresh_succeed = 2131165230;
        public static final int refreshing = 2131165231;
        public static final int release_to_load = 2131165232;
        public static final int release_to_refresh = 2131165233;
        public static final int share = 2131165215;
        public static final int share_to = 2131165216;
        public static final int success = 2131165217;
        public static final int sure = 2131165218;
        public static final int sure_delete = 2131165219;
        public static final int tips = 2131165220;
        public static final int upload_success = 2131165221;
        public static final int white = 2131165222;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int CardView = 2131099650;
        public static final int CardView_Dark = 2131099651;
        public static final int CardView_Light = 2131099652;
    }

    public static final class styleable {
        public static final int[] CardView = {R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardUseCompatPadding, R.attr.cardPreventCornerOverlap, R.attr.contentPadding, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop, R.attr.contentPaddingBottom};
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int CardView_cardElevation = 2;
        public static final int CardView_cardMaxElevation = 3;
        public static final int CardView_cardPreventCornerOverlap = 5;
        public static final int CardView_cardUseCompatPadding = 4;
        public static final int CardView_contentPadding = 6;
        public static final int CardView_contentPaddingBottom = 10;
        public static final int CardView_contentPaddingLeft = 7;
        public static final int CardView_contentPaddingRight = 8;
        public static final int CardView_contentPaddingTop = 9;
        public static final int[] PullToRefreshListView = {android.R.attr.divider, android.R.attr.dividerHeight};
        public static final int PullToRefreshListView_android_divider = 0;
        public static final int PullToRefreshListView_android_dividerHeight = 1;
        public static final int[] Volume = {R.attr.bg, R.attr.circleWidth, R.attr.dotCount, R.attr.firstColor, R.attr.secondColor, R.attr.splitSize};
        public static final int Volume_bg = 0;
        public static final int Volume_circleWidth = 1;
        public static final int Volume_dotCount = 2;
        public static final int Volume_firstColor = 3;
        public static final int Volume_secondColor = 4;
        public static final int Volume_splitSize = 5;
    }
}
