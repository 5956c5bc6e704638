/*
 * Maps layout resource ids and root view tags to the binding classes for this module's fourteen
 * layouts. LAYOUT_IDS turns a resource id into a local index from 1 to 14. getDataBinder switches
 * on that index, checks the root view's tag against the expected "layout/<name>_0" string and
 * constructs the matching binding. getLayoutId does the reverse lookup, from tag to resource id,
 * through LAYOUT_TAGS, and convertBrIdToString names variable ids through BR_NAMES. The two tables
 * and the switch must stay in step: a layout present in one table but missing from the other or
 * from the switch yields a null binding.
 */
package ca.brinera.mobile;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ca.brinera.mobile.binding.CompanyLoginFragmentBindingImpl;
import ca.brinera.mobile.binding.ContactInfoBindingImpl;
import ca.brinera.mobile.binding.EmployeeProfileBindingImpl;
import ca.brinera.mobile.binding.FragmentUrlSetupBindingImpl;
import ca.brinera.mobile.binding.ButtonItemBindingImpl;
import ca.brinera.mobile.binding.KeyValueBindingImpl;
import ca.brinera.mobile.binding.LayoutProgressBindingImpl;
import ca.brinera.mobile.binding.LoginBinding;
import ca.brinera.mobile.binding.MainActivityBindingImpl;
import ca.brinera.mobile.binding.PersonalInfoFormBinding;
import ca.brinera.mobile.binding.PinBinding;
import ca.brinera.mobile.binding.SecretQuestionsBinding;
import ca.brinera.mobile.binding.SectionHeaderBindingImpl;
import ca.brinera.mobile.binding.StartupActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Maps each resource id to its local index. SparseIntArray.get returns 0 for an unknown id,
     * which getDataBinder reads as "not one of ours", so index 0 must never be assigned.
     */
    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(14);

    static {
        // Each index must match a case label in getDataBinder; changing one without the other
        // builds the wrong binding class or throws a tag error.
        LAYOUT_IDS.put(R.layout.activity_main, 1);
        LAYOUT_IDS.put(R.layout.activity_startup, 2);
        LAYOUT_IDS.put(R.layout.fragment_company_login, 3);
        LAYOUT_IDS.put(R.layout.fragment_edit_personal_info, 4);
        LAYOUT_IDS.put(R.layout.fragment_login, 5);
        LAYOUT_IDS.put(R.layout.fragment_login_auth_pin, 6);
        LAYOUT_IDS.put(R.layout.fragment_login_security_question, 7);
        LAYOUT_IDS.put(R.layout.fragment_personal_info, 8);
        LAYOUT_IDS.put(R.layout.fragment_setup, 9);
        LAYOUT_IDS.put(R.layout.item_button, 10);
        LAYOUT_IDS.put(R.layout.item_contact_info, 11);
        LAYOUT_IDS.put(R.layout.item_section_header, 12);
        LAYOUT_IDS.put(R.layout.item_value1, 13);
        LAYOUT_IDS.put(R.layout.layout_progress, 14);
    }

    /**
     * The layout tag of each known layout's root, "layout/<name>_0", and its resource id.
     */
    private static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<String, Integer>(14);

    static {
        // Each key must match, character for character, the string that the switch in
        // getDataBinder compares for the same layout.
        LAYOUT_TAGS.put("layout/activity_main_0", R.layout.activity_main);
        LAYOUT_TAGS.put("layout/activity_startup_0", R.layout.activity_startup);
        LAYOUT_TAGS.put("layout/fragment_company_login_0", R.layout.fragment_company_login);
        LAYOUT_TAGS.put("layout/fragment_edit_personal_info_0", R.layout.fragment_edit_personal_info);
        LAYOUT_TAGS.put("layout/fragment_login_0", R.layout.fragment_login);
        LAYOUT_TAGS.put("layout/fragment_login_auth_pin_0", R.layout.fragment_login_auth_pin);
        LAYOUT_TAGS.put("layout/fragment_login_security_question_0", R.layout.fragment_login_security_question);
        LAYOUT_TAGS.put("layout/fragment_personal_info_0", R.layout.fragment_personal_info);
        LAYOUT_TAGS.put("layout/fragment_setup_0", R.layout.fragment_setup);
        LAYOUT_TAGS.put("layout/item_button_0", R.layout.item_button);
        LAYOUT_TAGS.put("layout/item_contact_info_0", R.layout.item_contact_info);
        LAYOUT_TAGS.put("layout/item_section_header_0", R.layout.item_section_header);
        LAYOUT_TAGS.put("layout/item_value1_0", R.layout.item_value1);
        LAYOUT_TAGS.put("layout/layout_progress_0", R.layout.layout_progress);
    }

    /**
     * Names of the binding variable ids used by this module's bindings, by id.
     */
    private static final String[] BR_NAMES =
        {"_all", "countryInput", "employee", "item", "provinceSelection", "viewModel", "message"};

    /**
     * Binds a single root view. For example, R.layout.fragment_login looks up to 5, so the tag
     * must equal "layout/fragment_login_0" and a LoginBinding is returned. A wrong tag throws
     * IllegalArgumentException naming the layout, and a null tag throws RuntimeException.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        // Zero means the id is not one of this module's layouts, so the tag is read only for known
        // layouts.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // This check runs before the switch, so a missing tag fails with its own message
            // rather than as an invalid tag.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // equals is called on the literal, so a tag of any type is accepted as input;
                    // a non-String tag simply fails the match and reaches the throw.
                    if ("layout/activity_main_0".equals(tag)) {
                        return new MainActivityBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/activity_startup_0".equals(tag)) {
                        return new StartupActivityBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_startup is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/fragment_company_login_0".equals(tag)) {
                        return new CompanyLoginFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_company_login is invalid. Received: " + tag);
                }
                case  4: {
                    if ("layout/fragment_edit_personal_info_0".equals(tag)) {
                        // fragment_edit_personal_info is bound by PersonalInfoFormBinding, not by
                        // a class named after the layout; cases 5 to 7 likewise map to
                        // LoginBinding, PinBinding and SecretQuestionsBinding.
                        return new PersonalInfoFormBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_edit_personal_info is invalid. Received: " + tag);
                }
                case  5: {
                    if ("layout/fragment_login_0".equals(tag)) {
                        return new LoginBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
                }
                case  6: {
                    if ("layout/fragment_login_auth_pin_0".equals(tag)) {
                        return new PinBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_login_auth_pin is invalid. Received: " + tag);
                }
                case  7: {
                    if ("layout/fragment_login_security_question_0".equals(tag)) {
                        return new SecretQuestionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_login_security_question is invalid. Received: " + tag);
                }
                case  8: {
                    if ("layout/fragment_personal_info_0".equals(tag)) {
                        return new EmployeeProfileBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_personal_info is invalid. Received: " + tag);
                }
                case  9: {
                    if ("layout/fragment_setup_0".equals(tag)) {
                        return new FragmentUrlSetupBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_setup is invalid. Received: " + tag);
                }
                case  10: {
                    if ("layout/item_button_0".equals(tag)) {
                        return new ButtonItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_button is invalid. Received: " + tag);
                }
                case  11: {
                    if ("layout/item_contact_info_0".equals(tag)) {
                        return new ContactInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_contact_info is invalid. Received: " + tag);
                }
                case  12: {
                    if ("layout/item_section_header_0".equals(tag)) {
                        return new SectionHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_section_header is invalid. Received: " + tag);
                }
                case  13: {
                    if ("layout/item_value1_0".equals(tag)) {
                        return new KeyValueBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_value1 is invalid. Received: " + tag);
                }
                case  14: {
                    if ("layout/layout_progress_0".equals(tag)) {
                        return new LayoutProgressBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_progress is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids outside LAYOUT_IDS, because every index from 1 to 14 has a
        // case that either returns or throws.
        return null;
    }

    /**
     * Multi-root variant. It returns null for a null or empty array, throws RuntimeException when
     * a known layout's first view has no tag, and otherwise returns null, so none of these layouts
     * is built here.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Builds a new one-element list on every call, holding a new androidx base-adapters mapper as
     * this mapper's only dependency.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Null and unknown tags both give 0, the same "not found" value that LAYOUT_IDS yields. For
     * example, "layout/item_button_0" gives R.layout.item_button.
     */
    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : LAYOUT_TAGS.get(tag);
        return id == null ? 0 : id;
    }

    /**
     * The bounds check turns negative or too-large ids into null instead of an exception. For
     * example, 6 gives "message", the id that the progress and main-activity bindings accept in
     * setVariable, and 7 gives null.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }
}
