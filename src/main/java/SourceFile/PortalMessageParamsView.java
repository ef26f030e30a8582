/*
 * Defaults panel for portal message texts. Its groups are the pages of evaluation scope, and its
 * table is a web-message model with key and default columns, built once on first request.
 */
package SourceFile;

import java.util.List;

public class PortalMessageParamsView extends DefaultValuesPanel {

    private AbstractDataTableModel<Setting2> defaultsModel;

    @Override
    public String getFinishError() {
        return "Vorgaben";
    }

    public PortalMessageParamsView(DetailLevel mode) {
        // The pages scoped to evaluations become the groups, passed on as an array.
        this(mode, PageMessages.getPagesByScope(PageScope.EVAL));
    }

    private PortalMessageParamsView(DetailLevel mode, List<PageDescriptor> specs) {
        // The second argument to the base constructor is null.
        super(mode, null, specs.toArray(new ParamGroup2[0]));
    }

    @Override
    protected String getClassKey() {
        return "DefaultPortalMessageParamsView";
    }

    @Override
    public AbstractDataTableModel<Setting2> onLeave() {
        // Created on the first call and reused afterwards.
        if (defaultsModel == null) {
            defaultsModel = new WebMessageParamsTableModel();
        }
        return defaultsModel;
    }

    @Override
    public String getSubtitle() {
        return "Texte im Portal anpassen";
    }

    @Override
    public String getTooltip() {
        return Messages.getString("msgparam.default.tooltip");
    }

    public String getHelpTopic() {
        return "specifications";
    }
}
