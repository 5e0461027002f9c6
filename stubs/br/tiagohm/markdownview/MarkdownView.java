// Stand-in for MarkdownView (br.tiagohm.markdownview, a library no registry serves): a WebView that renders
// markdown to HTML with commonmark (org.commonmark:commonmark) and loads the page, styled by the style
// sheets added with addStyleSheet (none by default).
package br.tiagohm.markdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import br.tiagohm.markdownview.css.InternalStyleSheet;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.ArrayList;
import java.util.List;

public class MarkdownView extends WebView {

    private final List<InternalStyleSheet> styleSheets = new ArrayList<>();

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarkdownView addStyleSheet(InternalStyleSheet styleSheet) {
        if (styleSheet != null && !styleSheets.contains(styleSheet)) {
            styleSheets.add(styleSheet);
        }
        return this;
    }

    public void loadMarkdown(String text) {
        String body = HtmlRenderer.builder().build().render(Parser.builder().build().parse(text == null ? "" : text));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
        for (InternalStyleSheet styleSheet : styleSheets) {
            html.append(styleSheet.toHTML());
        }
        html.append("</head><body>\n").append(body).append("</body></html>");
        loadDataWithBaseURL("", html.toString(), "text/html", "UTF-8", "");
    }
}
