package store.eprograms.android;

public final class R {
    private R() {}

    public static final class color {
        public static int accent_green = 2131034137;
        public static int amber = 2131034140;
        public static int blue = 2131034147;
        public static int border = 2131034148;
        public static int border_strong = 2131034149;
        public static int chip_bg = 2131034160;
        public static int danger = 2131034161;
        public static int gold = 2131034170;
        public static int gold_dark = 2131034171;
        public static int gold_text = 2131034172;
        public static int green = 2131034173;
        public static int green_soft = 2131034174;
        public static int grey = 2131034175;
        public static int grey_line = 2131034176;
        public static int ic_launcher_background = 2131034179;
        public static int muted = 2131034192;
        public static int sky = 2131034209;
        public static int sky_dark = 2131034210;
        public static int slate_bg = 2131034211;
        public static int surface = 2131034212;
        public static int text = 2131034219;
        public static int text_strong = 2131034220;

        private color() {}
    }

    public static final class drawable {
        public static int bg_avatar = 2131165263;
        public static int bg_btn_news = 2131165264;
        public static int bg_button = 2131165265;
        public static int bg_button_gold = 2131165266;
        public static int bg_card = 2131165267;
        public static int bg_card_round = 2131165268;
        public static int bg_chip = 2131165269;
        public static int bg_input = 2131165270;
        public static int bg_pinned = 2131165271;
        public static int ic_app_placeholder = 2131165280;
        public static int ic_radio = 2131165287;
        public static int ic_star_off = 2131165288;
        public static int ic_star_on = 2131165289;
        public static int logo_ep = 2131165290;

        private drawable() {}
    }

    public static final class id {
        public static int avatar = 2131230782;
        public static int avatarHint = 2131230783;
        public static int badge = 2131230784;
        public static int btn_news = 2131230788;
        public static int coins = 2131230794;
        public static int content = 2131230796;
        public static int country = 2131230798;
        public static int desc = 2131230803;
        public static int email = 2131230808;
        public static int empty = 2131230809;
        public static int error = 2131230811;
        public static int favorite = 2131230814;
        public static int forgot = 2131230816;
        public static int gold_link = 2131230818;
        public static int icon = 2131230823;
        public static int image = 2131230826;
        public static int link = 2131230831;
        public static int list = 2131230832;
        public static int meta = 2131230836;
        public static int mic = 2131230837;
        public static int name = 2131230840;
        public static int password = 2131230850;
        public static int pin = 2131230851;
        public static int playing = 2131230852;
        public static int progress = 2131230853;
        public static int result = 2131230858;
        public static int retry = 2131230859;
        public static int reward = 2131230860;
        public static int search = 2131230867;
        public static int search_button = 2131230870;
        public static int section = 2131230878;
        public static int sign_out = 2131230884;
        public static int source = 2131230885;
        public static int source_label = 2131230886;
        public static int speak = 2131230888;
        public static int status = 2131230894;
        public static int stop = 2131230895;
        public static int submit = 2131230897;
        public static int swap = 2131230899;
        public static int tab_browse = 2131230901;
        public static int tab_favorites = 2131230902;
        public static int tag_image_url = 2131230907;
        public static int target_label = 2131230917;
        public static int title = 2131230923;
        public static int toggle = 2131230926;
        public static int translate_button = 2131230929;
        public static int username = 2131230934;
        public static int verifyBanner = 2131230935;
        public static int welcome = 2131230941;

        private id() {}
    }

    public static final class layout {
        public static int activity_home = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_news = 2131427358;
        public static int activity_radio = 2131427359;
        public static int activity_translate = 2131427360;
        public static int item_app = 2131427364;
        public static int item_news = 2131427365;
        public static int item_section = 2131427366;
        public static int item_station = 2131427367;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131558428;
        public static int avatar_bad = 2131558429;
        public static int avatar_change = 2131558430;
        public static int avatar_done = 2131558431;
        public static int avatar_uploading = 2131558432;
        public static int btn_news = 2131558433;
        public static int cancel = 2131558441;
        public static int cd_favorite = 2131558442;
        public static int cd_icon = 2131558443;
        public static int cd_playing = 2131558444;
        public static int coin_granted = 2131558445;
        public static int coin_wait = 2131558446;
        public static int coins_label = 2131558447;
        public static int coins_only = 2131558448;
        public static int email_hint = 2131558449;
        public static int enter_text_first = 2131558450;
        public static int err_email = 2131558451;
        public static int err_generic = 2131558452;
        public static int err_password_short = 2131558453;
        public static int err_username_short = 2131558454;
        public static int footer_site = 2131558455;
        public static int forgot_password = 2131558456;
        public static int gold_link = 2131558457;
        public static int have_account = 2131558458;
        public static int lang_arabic = 2131558459;
        public static int lang_english = 2131558460;
        public static int listening = 2131558461;
        public static int login_action = 2131558462;
        public static int login_title = 2131558463;
        public static int mic_denied = 2131558464;
        public static int mic_start = 2131558465;
        public static int mic_stop = 2131558466;
        public static int need_account = 2131558467;
        public static int news_empty = 2131558468;
        public static int news_granted = 2131558469;
        public static int news_title = 2131558470;
        public static int news_verify = 2131558471;
        public static int news_wait = 2131558472;
        public static int no_apps = 2131558473;
        public static int no_internet = 2131558474;
        public static int no_pinned = 2131558475;
        public static int nothing_heard = 2131558476;
        public static int password_hint = 2131558477;
        public static int pin_action = 2131558478;
        public static int pin_failed = 2131558479;
        public static int pinned_badge = 2131558480;
        public static int processing = 2131558481;
        public static int radio_buffering = 2131558482;
        public static int radio_channel = 2131558483;
        public static int radio_focus_denied = 2131558484;
        public static int radio_no_favorites = 2131558485;
        public static int radio_no_results = 2131558486;
        public static int radio_playing = 2131558487;
        public static int radio_search_hint = 2131558488;
        public static int radio_stopped = 2131558489;
        public static int radio_stream_failed = 2131558490;
        public static int radio_title = 2131558491;
        public static int radio_unknown_country = 2131558492;
        public static int register_action = 2131558493;
        public static int register_title = 2131558494;
        public static int result_hint = 2131558495;
        public static int retry = 2131558496;
        public static int search = 2131558497;
        public static int section_all = 2131558499;
        public static int section_pinned = 2131558500;
        public static int session_expired = 2131558501;
        public static int sign_out = 2131558502;
        public static int sign_out_confirm = 2131558503;
        public static int source_hint = 2131558504;
        public static int speak_result = 2131558505;
        public static int speech_failed = 2131558506;
        public static int speech_unavailable = 2131558507;
        public static int stop = 2131558509;
        public static int swap_languages = 2131558510;
        public static int tab_browse = 2131558511;
        public static int tab_favorites = 2131558512;
        public static int translate_action = 2131558513;
        public static int translate_title = 2131558514;
        public static int unpin_action = 2131558515;
        public static int username_hint = 2131558516;
        public static int verify_banner = 2131558517;
        public static int verify_needed = 2131558518;
        public static int welcome_user = 2131558519;

        private string() {}
    }

    public static final class style {
        public static int EP_Button = 2131624097;
        public static int EP_Card = 2131624098;
        public static int EP_CardRound = 2131624099;
        public static int EP_GoldButton = 2131624100;
        public static int EP_Input = 2131624101;
        public static int EP_SectionTitle = 2131624102;
        public static int Theme_EPrograms = 2131624208;
        public static int Theme_EPrograms_Radio = 2131624209;

        private style() {}
    }
}
