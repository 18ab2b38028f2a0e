/*
 * Turns FAQ sections into the generic sections of SectionedListAdapter. The first section, titled
 * by a single space, holds one contact-us row with an icon. It is followed by one section per FAQ
 * section, each with one icon-less row per question.
 */
package com.privelio.itranslate.app.adapters;

import android.content.Context;

import com.privelio.itranslate.app.model.FAQSection;
import com.privelio.itranslate.app.model.FAQuestion;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ContactFaqAdapter extends SectionedListAdapter {

    public ContactFaqAdapter(Context context, List<FAQSection> sections) {
        super(context, buildFaqSections(context, sections));
    }

    /**
     * This method is static because it runs inside the super(...) call, before the instance
     * exists.
     */
    private static List<Section> buildFaqSections(Context context, List<FAQSection> faqSections) {
        List<Section> sections = new ArrayList<Section>();

        Section utilityRows = new Section(" ");
        utilityRows.addItem(new RowItem(context.getString(R.string.contact_us), context.getResources().getDrawable(R.drawable.ic_subscribe)));
        sections.add(utilityRows);

        for (FAQSection faqSection : faqSections) {
            Section section = new Section(faqSection.getTitle());
            for (FAQuestion question : faqSection.getQuestions()) {
                RowItem rowItem = new RowItem(question.getTitle(), null);
                section.addItem(rowItem);
                // The question object is attached as the row's tag so that a click on the row can
                // recover it.
                rowItem.setTag(question);
            }

            sections.add(section);
        }

        return sections;
    }
}
