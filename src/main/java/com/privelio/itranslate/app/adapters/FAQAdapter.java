/*
 * Turns FAQ sections into the sections of a SectionedListAdapter. The first section, titled with a
 * single space, holds a contact-us row with an icon. After it comes one section per FAQSection in
 * the given order, with one icon-less row per question, and each question row carries its
 * FAQuestion as its tag.
 */
package com.privelio.itranslate.app.adapters;

import android.content.Context;

import com.privelio.itranslate.app.model.FAQSection;
import com.privelio.itranslate.app.model.FAQuestion;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;
import java.util.List;

public class FAQAdapter extends SectionedListAdapter
{
    public FAQAdapter(Context context, List<FAQSection> sections)
    {
        super(context, createSections(context, sections));
    }

    /**
     * Static because it runs as an argument to the super constructor, before the instance exists.
     */
    private static List<Section> createSections(Context context, List<FAQSection> faqSections)
    {
        ArrayList<Section> sections = new ArrayList<Section>();

        Section topSection = new Section(" ");
        topSection.addItem(new RowItem(context.getString(R.string.contact_us),
                                    context.getResources().getDrawable(R.drawable.ic_subscribe)));

        sections.add(topSection);

        for (FAQSection faqSection : faqSections)
        {
            Section section = new Section(faqSection.getTitle());

            for (FAQuestion question : faqSection.getQuestions())
            {
                RowItem item = new RowItem(question.getTitle(), null);
                section.addItem(item);
                item.setTag(question);
            }

            sections.add(section);
        }

        return sections;
    }
}
