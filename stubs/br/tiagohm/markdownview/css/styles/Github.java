// Stand-in for MarkdownView's br.tiagohm.markdownview.css.styles.Github (the library is not served):
// a small GitHub-like style sheet.
package br.tiagohm.markdownview.css.styles;

import br.tiagohm.markdownview.css.InternalStyleSheet;

/**
 * Six rule groups only, where the library's Github sheet styles many more elements.
 */
public class Github extends InternalStyleSheet {

    public Github() {
        addRule("body", "font-family: sans-serif", "font-size: 16px", "line-height: 1.5", "color: #24292e",
                "padding: 0 8px", "word-wrap: break-word");
        addRule("h1, h2", "border-bottom: 1px solid #eaecef", "padding-bottom: .3em");
        addRule("a", "color: #0366d6", "text-decoration: none");
        addRule("img", "max-width: 100%");
        addRule("code, pre", "background-color: #f6f8fa", "font-family: monospace");
        addRule("blockquote", "color: #6a737d", "border-left: .25em solid #dfe2e5", "padding: 0 1em", "margin: 0");
    }
}
