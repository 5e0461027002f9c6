// Stand-in for MarkdownView's br.tiagohm.markdownview.css.InternalStyleSheet (the library is not served):
// CSS rules kept in memory and written out as one <style> block.
package br.tiagohm.markdownview.css;

import java.util.LinkedHashMap;
import java.util.Map;

public class InternalStyleSheet {

    private final Map<String, String> rules = new LinkedHashMap<>();

    public void addRule(String selector, String... declarations) {
        StringBuilder body = new StringBuilder();
        for (String declaration : declarations) {
            body.append(declaration).append(';');
        }
        rules.put(selector, body.toString());
    }

    public String toHTML() {
        StringBuilder css = new StringBuilder("<style>\n");
        for (Map.Entry<String, String> rule : rules.entrySet()) {
            css.append(rule.getKey()).append(" {").append(rule.getValue()).append("}\n");
        }
        return css.append("</style>\n").toString();
    }
}
