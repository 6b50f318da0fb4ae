package android.support.transition;

public final class R {

    public static final class id {
        public static final int action_container = 2131296271;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296274;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int async = 2131296312;
        public static final int blocking = 2131296324;
        public static final int chronometer = 2131296400;
        public static final int forever = 2131296484;
        public static final int ghost_view = 2131296489;
        public static final int icon = 2131296507;
        public static final int icon_group = 2131296508;
        public static final int info = 2131296517;
        public static final int italic = 2131296526;
        public static final int line1 = 2131296541;
        public static final int line3 = 2131296542;
        public static final int normal = 2131296644;
        public static final int notification_background = 2131296645;
        public static final int notification_main_column = 2131296646;
        public static final int notification_main_column_container = 2131296647;
        public static final int parent_matrix = 2131296666;
        public static final int right_icon = 2131296699;
        public static final int right_side = 2131296700;
        public static final int save_image_matrix = 2131296714;
        public static final int save_non_transition_alpha = 2131296715;
        public static final int save_scale_type = 2131296716;
        public static final int tag_transition_group = 2131296785;
        public static final int text = 2131296797;
        public static final int text2 = 2131296799;
        public static final int time = 2131296821;
        public static final int title = 2131296828;
        public static final int transition_current_scene = 2131296840;
        public static final int transition_layout_save = 2131296841;
        public static final int transition_position = 2131296842;
        public static final int transition_scene_layoutid_cache = 2131296843;
        public static final int transition_transform = 2131296844;
    }
}
