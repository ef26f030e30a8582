package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationAccessPage extends PageWithGroups {

    @Override
    protected List<? extends PageSection[]> buildTabs(ParticipantType type) {
        // Each array is one tab; the first two tabs are always present.
        List<PageSection[]> sections = new ArrayList<>();
        sections.add(new PageSection[]{new UserViewPage()});
        sections.add(new PageSection[]{new NonEditableOptions()});
        // Access configuration, password policy and certificates appear only in the default
        // project.
        if (Application.isDefaultProject()) {
            sections.add(new PageSection[]{new LdapConfigPanel()});
            sections.add(new PageSection[]{new PasswordPolicyView()});
            sections.add(new PageSection[]{new CertificatesPanel()});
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
