package ca.brinera.mobile;

/** View ids under the names the screens use; each is the R.id of the same name. */
public final class ViewIds {
    private ViewIds() {}

    public static final int benefits_container = R.id.benefits_container;
    public static final int benefits_list_view = R.id.benefits_list_view;
    public static final int business_icon = R.id.business_icon;
    public static final int comp_name_text_view = R.id.comp_name_text_view;
    public static final int companies_spinner = R.id.companies_spinner;
    public static final int company_login_button = R.id.company_login_button;
    public static final int company_login_txt = R.id.company_login_txt;
    public static final int continue_to_login_button = R.id.continue_to_login_button;
    public static final int deductions_container = R.id.deductions_container;
    public static final int deductions_list_view = R.id.deductions_list_view;
    public static final int deposits_container = R.id.deposits_container;
    public static final int deposits_list_view = R.id.deposits_list_view;
    public static final int earnings_container = R.id.earnings_container;
    public static final int earnings_list_view = R.id.earnings_list_view;
    public static final int email_avanti_button = R.id.email_avanti_button;
    public static final int email_support_button = R.id.email_support_button;
    public static final int enter_url_appcompat_edit_text = R.id.enter_url_appcompat_edit_text;
    public static final int header1_text_view = R.id.header1_text_view;
    public static final int header2_text_view = R.id.header2_text_view;
    public static final int header3_text_view = R.id.header3_text_view;
    public static final int header4_text_view = R.id.header4_text_view;
    public static final int header_text_view = R.id.header_text_view;
    public static final int location_text_view = R.id.location_text_view;
    public static final int logo_imageview = R.id.logo_imageview;
    public static final int pay_period_date_text_view = R.id.pay_period_date_text_view;
    public static final int pay_statements_recycler_view = R.id.pay_statements_recycler_view;
    public static final int payroll_company_address1_text_view = R.id.payroll_company_address1_text_view;
    public static final int payroll_company_address2_text_view = R.id.payroll_company_address2_text_view;
    public static final int payroll_company_address3_text_view = R.id.payroll_company_address3_text_view;
    public static final int payroll_company_address4_text_view = R.id.payroll_company_address4_text_view;
    public static final int pdf_view = R.id.pdf_view;
    public static final int pin_layout = R.id.pin_layout;
    public static final int pin_text_input_layout = R.id.pin_text_input_layout;
    public static final int pin_textinput_edittext = R.id.pin_textinput_edittext;
    public static final int progress_layout = R.id.progress_layout;
    public static final int repeat_sync_button = R.id.repeat_sync_button;
    public static final int statement_scrollview = R.id.statement_scrollview;
    public static final int swipe_refresh_layout = R.id.swipe_refresh_layout;
    public static final int sync_fail_text_view = R.id.sync_fail_text_view;
    public static final int test_url_button = R.id.test_url_button;
    public static final int toolbar = R.id.toolbar;
    public static final int url_text_input_layout = R.id.url_text_input_layout;
    public static final int user_greeting_text = R.id.user_greeting_text;
    public static final int validate_pin_button = R.id.validate_pin_button;
    public static final int value1_text_view = R.id.value1_text_view;
    public static final int value2_text_view = R.id.value2_text_view;
    public static final int value3_text_view = R.id.value3_text_view;
    public static final int value4_text_view = R.id.value4_text_view;
    public static final int value_text_view = R.id.value_text_view;
    public static final int verify_button = R.id.verify_button;
}
