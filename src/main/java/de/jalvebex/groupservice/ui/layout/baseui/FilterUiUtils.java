/*
 * Package-private filter logic shared by BaseView and BaseDialog for grids with one text field per
 * column. A change in one field usually clears the other fields, so only one column filters at a
 * time. A ListDataProvider's filters are dropped once the event value or all fields are empty, and
 * compareGridValues does the case-insensitive substring match that the callers' filters use.
 * reuseExistingFilter replays the current filter values to run their listeners again.
 */
package de.jalvebex.groupservice.ui.layout.baseui;

import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.ListDataProvider;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterUiUtils implements Serializable
{

    private static final Logger logger = LoggerFactory.getLogger(FilterUiUtils.class);

    /**
     * Returns a new, unattached field with the placeholder "Filter". Each call gives a separate
     * instance.
     */
    TextField getColumnFilterField()
    {
        TextField filter = new TextField();
        filter.setPlaceholder("Filter");
        return filter;
    }

    /**
     * The source field keeps its value and every other field is set to "". Setting a field to ""
     * can fire that field's own listener. The provider's filters are cleared only when the event
     * value is null or empty.
     */
    void clearFilterFields(TextField source, String eventValue, List<TextField> filterFields,
            ListDataProvider dataprovider)
    {
        for (TextField field : filterFields)
        {
            if (!source.equals(field))
            {
                field.setValue("");
            }
        }
        if (StringUtils.isEmpty(eventValue))
        {
            dataprovider.clearFilters();
        }
    }

    // Clears the grid filter if all textfields or the event value are empty
    void checkAllFilterFieldsEmpty(String eventValue, List<TextField> filterFields,
            ListDataProvider dataprovider)
    {
        boolean allEmpty = true;
        logger.debug("event value '{}'", eventValue);
        
        // if all filter fields are empty -> clear Filter
        for (TextField field : filterFields)
        {
            logger.debug("filterfield Value {}", field.getValue());
            if (!StringUtils.isEmpty(field.getValue()))
            {
                allEmpty = false;
            }
        }

        if (allEmpty || StringUtils.isEmpty(eventValue))
        {
            dataprovider.clearFilters();
        }
    }

    /**
     * A null grid value never matches. A null filter becomes "", which every string contains.
     * Lowercasing with Locale.ENGLISH keeps the result the same on any default locale; for
     * example, filter "MÜ" against "Müller" compares "mü" with "müller" and matches.
     */
    boolean compareGridValues(String filterValue, String gridValue)
    {
        if (gridValue == null)
        {
            return false;
        }
        if (filterValue == null)
        {
            filterValue = "";
        }
        String editorLower = gridValue.toLowerCase(Locale.ENGLISH);
        String filterLower = filterValue.toLowerCase(Locale.ENGLISH);
        return editorLower.contains(filterLower);
    }

    void clearOtherFilterFields(TextField source, List<TextField> filterFields)
    {
        for (TextField field : filterFields)
        {
            if (!source.equals(field))
            {
                field.setValue("");
            }
        }
    }

    /**
     * Filters are cleared when the event value is empty, even if other fields still hold text, or
     * when every field is empty.
     */
    void clearDataProviderFiltersIfNeeded(String eventValue, List<TextField> filterFields,
            ListDataProvider dataprovider)
    {
        boolean allEmpty = true;
        logger.debug("event value '{}'", eventValue);

        // if all filter fields are empty -> clear Filter
        for (TextField field : filterFields)
        {
            logger.debug("filterfield Value {}", field.getValue());
            if (!StringUtils.isEmpty(field.getValue()))
            {
                allEmpty = false;
            }
        }

        if (allEmpty || StringUtils.isEmpty(eventValue))
        {
            dataprovider.clearFilters();
        };
    }
    
    // re-sets each non-empty filter value so its value change listeners run again
   protected void reuseExistingFilter(List<TextField> filterFields) {
       for (TextField field : filterFields) {
           if (!StringUtils.isEmpty(field.getValue())) {
               String oldValue=field.getValue();
               // Field setValue fires a change only when the value differs, so clearing first
               // makes restoring oldValue fire again. For example, "abc" goes to "" and back to
               // "abc".
               field.setValue("");
               field.setValue(oldValue);
           }
       }
   }
}
