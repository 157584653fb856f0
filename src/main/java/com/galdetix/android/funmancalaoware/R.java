package com.galdetix.android.funmancalaoware;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ai0=0x7f020000;
        public static final int ai1=0x7f020001;
        public static final int ai2=0x7f020002;
        public static final int background=0x7f020003;
        public static final int background_game=0x7f020004;
        public static final int background_menu=0x7f020005;
        public static final int button_1pgame=0x7f020006;
        public static final int button_2pgame=0x7f020007;
        public static final int button_rules=0x7f020008;
        public static final int button_sound_off=0x7f020009;
        public static final int button_sound_on=0x7f02000a;
        public static final int button_stats=0x7f02000b;
        public static final int coin0=0x7f02000c;
        public static final int coin1=0x7f02000d;
        public static final int coin2=0x7f02000e;
        public static final int coin3=0x7f02000f;
        public static final int coin_player1=0x7f020010;
        public static final int coin_player2=0x7f020011;
        public static final int flip_message=0x7f020012;
        public static final int grain0=0x7f020013;
        public static final int grain1=0x7f020014;
        public static final int grain10=0x7f020015;
        public static final int grain11=0x7f020016;
        public static final int grain12=0x7f020017;
        public static final int grain13=0x7f020018;
        public static final int grain2=0x7f020019;
        public static final int grain3=0x7f02001a;
        public static final int grain4=0x7f02001b;
        public static final int grain5=0x7f02001c;
        public static final int grain6=0x7f02001d;
        public static final int grain7=0x7f02001e;
        public static final int grain8=0x7f02001f;
        public static final int grain9=0x7f020020;
        public static final int icon=0x7f020021;
        public static final int number0=0x7f020022;
        public static final int number1=0x7f020023;
        public static final int number2=0x7f020024;
        public static final int number3=0x7f020025;
        public static final int number4=0x7f020026;
        public static final int number5=0x7f020027;
        public static final int number6=0x7f020028;
        public static final int number7=0x7f020029;
        public static final int number8=0x7f02002a;
        public static final int number9=0x7f02002b;
        public static final int player1=0x7f02002c;
        public static final int player2=0x7f02002d;
        public static final int player_selector=0x7f02002e;
        public static final int stars_anim0=0x7f02002f;
        public static final int stars_anim1=0x7f020030;
        public static final int stars_anim2=0x7f020031;
        public static final int stars_anim3=0x7f020032;
        public static final int stars_anim4=0x7f020033;
        public static final int winner1=0x7f020034;
        public static final int winner2=0x7f020035;
        public static final int winner3=0x7f020036;
    }
    public static final class id {
        public static final int gameview=0x7f070000;
        public static final int menu_layout=0x7f070001;
        public static final int number_lost=0x7f07000c;
        public static final int number_player1=0x7f07000f;
        public static final int number_player2=0x7f070011;
        public static final int number_won=0x7f07000a;
        public static final int oneplayer_game=0x7f070002;
        public static final int rules=0x7f070005;
        public static final int sound=0x7f070004;
        public static final int stats=0x7f070006;
        public static final int text_1Pgame=0x7f070008;
        public static final int text_2Pgame=0x7f07000d;
        public static final int text_lost=0x7f07000b;
        public static final int text_player1=0x7f07000e;
        public static final int text_player2=0x7f070010;
        public static final int text_won=0x7f070009;
        public static final int twoplayers_game=0x7f070003;
        public static final int webview=0x7f070007;
    }
    public static final class layout {
        public static final int game=0x7f030000;
        public static final int main=0x7f030001;
        public static final int rules=0x7f030002;
        public static final int stats=0x7f030003;
    }
    public static final class raw {
        public static final int coin_flip=0x7f040000;
        public static final int collect=0x7f040001;
        public static final int distribute=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int filename_sound_parameters=0x7f060002;
        public static final int filename_stats=0x7f060001;
        public static final int stats_1Pgame=0x7f060003;
        public static final int stats_2Pgame=0x7f060004;
        public static final int stats_lost=0x7f060006;
        public static final int stats_player1=0x7f060007;
        public static final int stats_player2=0x7f060008;
        public static final int stats_won=0x7f060005;
    }
    public static final class style {
        public static final int buttonmenu=0x7f050004;
        public static final int fill=0x7f050000;
        public static final int match=0x7f050001;
        public static final int space=0x7f050003;
        public static final int wrap=0x7f050002;
    }
}
