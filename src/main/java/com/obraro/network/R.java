package com.obraro.network;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034887;
        public static int purple_500 = 2131034888;
        public static int purple_700 = 2131034889;
        public static int teal_200 = 2131034902;
        public static int teal_700 = 2131034903;
        public static int white = 2131034906;

        private color() {
        }
    }

    public static final class drawable {
        public static int banner = 2131165309;
        public static int baseline_arrow_back_24 = 2131165310;
        public static int bg_balance = 2131165311;
        public static int bg_google_button = 2131165312;
        public static int bg_mine_button = 2131165313;
        public static int coming_soon = 2131165322;
        public static int file_paths = 2131165347;
        public static int ic_google = 2131165359;
        public static int ic_history = 2131165360;
        public static int ic_launcher_background = 2131165362;
        public static int ic_launcher_foreground = 2131165363;
        public static int ic_man = 2131165367;
        public static int ic_menu = 2131165368;
        public static int ic_mine = 2131165369;
        public static int ic_profile = 2131165377;
        public static int ic_recharge = 2131165378;
        public static int ic_referral = 2131165379;
        public static int ic_refresh = 2131165380;
        public static int ic_rewards = 2131165381;
        public static int ic_telegram = 2131165383;
        public static int ic_wallet = 2131165384;
        public static int invite_banner = 2131165386;
        public static int logotran = 2131165387;
        public static int poysha_logo = 2131165462;

        private drawable() {
        }
    }

    public static final class id {
        public static int adView = 2131230791;
        public static int btnBack = 2131230829;
        public static int btnCopyCode = 2131230830;
        public static int btnCopyUid = 2131230831;
        public static int btnGenerateCode = 2131230832;
        public static int btnGoogle = 2131230833;
        public static int btnLogoutProfile = 2131230834;
        public static int btnMine = 2131230835;
        public static int btnRecharge = 2131230836;
        public static int btnShareCode = 2131230837;
        public static int btnStayTuned = 2131230838;
        public static int btnSubmitReferral = 2131230839;
        public static int cardHistory = 2131230844;
        public static int cardProfile = 2131230845;
        public static int cardRecharge = 2131230846;
        public static int cardReferral = 2131230847;
        public static int cardTelegram = 2131230848;
        public static int cardWithdraw = 2131230849;
        public static int edtReferral = 2131230922;
        public static int etAmount = 2131230930;
        public static int etNumber = 2131230931;
        public static int imgComingSoon = 2131230976;
        public static int imgProfile = 2131230977;
        public static int main = 2131231000;
        public static int spOperator = 2131231167;
        public static int txtBalance = 2131231240;
        public static int txtEmail = 2131231241;
        public static int txtEnterReferral = 2131231242;
        public static int txtName = 2131231243;
        public static int txtProfileBalance = 2131231244;
        public static int txtProfileCoin = 2131231245;
        public static int txtRechargeStartDate = 2131231246;
        public static int txtReferralCode = 2131231247;
        public static int txtSecondLevelReferral = 2131231248;
        public static int txtTimer = 2131231249;
        public static int txtTotalReferral = 2131231250;
        public static int txtUid = 2131231251;
        public static int txtUserName = 2131231252;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_history = 2131427356;
        public static int activity_home = 2131427357;
        public static int activity_login = 2131427358;
        public static int activity_profile = 2131427359;
        public static int activity_recharge = 2131427360;
        public static int activity_referral = 2131427361;
        public static int activity_rewards = 2131427362;
        public static int activity_screen = 2131427363;
        public static int activity_withdraw = 2131427364;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755038;
        public static int balance = 2131755040;
        public static int default_web_client_id = 2131755077;
        public static int firebase_database_url = 2131755086;
        public static int gcm_defaultSenderId = 2131755087;
        public static int google_api_key = 2131755088;
        public static int google_app_id = 2131755089;
        public static int google_crash_reporting_api_key = 2131755090;
        public static int google_storage_bucket = 2131755091;
        public static int hello_miners = 2131755092;
        public static int mine = 2131755134;
        public static int profile = 2131755216;
        public static int project_id = 2131755217;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PoyshaMining = 2131821175;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;

        private xml() {
        }
    }
}
