/*
 * Builds the tab group for managing access. The user view and the area view are always present.
 * LDAP, password policy and certificate tabs are added only in the default project. The titles and
 * the key are fixed German strings.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationAccessPage extends CachedTabGroup {

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType type) {
        // Each array is one tab; the first tab is always present.
        List<AbstractView[]> sections = new ArrayList<>();
        sections.add(new AbstractView[]{new UserViewPage()});
        sections.add(new AbstractView[]{new AreaView(false)});
        // Outside the default project the group ends with just the two tabs, users and areas.
        if (Application.isDefaultProject()) {
            sections.add(new AbstractView[]{new LdapConfigPanel()});
            sections.add(new AbstractView[]{new PasswordPolicyView()});
            sections.add(new AbstractView[]{new CertificatesPanel()});
        }
        return sections;
    }

    @Override
    public String getShortTitle() {
        return "Zugänge";
    }

    @Override
    public String getKey() {
        return "mp_konten";
    }

    @Override
    public String getDescription() {
        return "Zugänge verwalten";
    }

    @Override
    public String getTitle() {
        return "Zugänge verwalten";
    }
}
