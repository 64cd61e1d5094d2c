/*
 * Base class for modal dialogs that adds a centred notification, a way to collect binder
 * validation messages, and grid column filter helpers. Each filter helper forwards to one
 * FilterUiUtils instance built in the constructor, so dialogs filter the same way as BaseView. The
 * helpers take the field list and data provider as arguments and do not read the filterFields
 * field.
 */
package de.jalvebex.groupservice.ui.layout.baseui;

import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.data.provider.ListDataProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialog extends Dialog
{

   
    private final FilterUiUtils filterUiUtils;

    protected List<TextField> filterFields;

    public BaseDialog()
    {
        super();
     
        // The dialog is modal and fixed in place, and neither Esc nor a click outside closes it,
        // so it closes only when code calls close, for example from the dialog's own buttons.
        setModal(true);
        setDraggable(false);
        setCloseOnEsc(false);
        setCloseOnOutsideClick(false);
        filterUiUtils = new FilterUiUtils();
    
    }

    protected void showNotificationMiddle(String message, final int durationInSec)
    {
        // Seconds are turned into the milliseconds Notification expects, so 3 becomes 3000.
        Notification.show(message, durationInSec * 1000, Notification.Position.MIDDLE);
    }

    protected TextField getColumnFilterField()
    {
        return filterUiUtils.getColumnFilterField();
    }

    protected void clearFilterFields(TextField source, String eventValue,
            List<TextField> filterFields, ListDataProvider dataprovider)
    {
        filterUiUtils.clearFilterFields(source, eventValue, filterFields, dataprovider);
    }

    protected void checkAllFilterFieldsEmpty(String eventValue, List<TextField> filterFields,
            ListDataProvider dataprovider)
    {
        filterUiUtils.checkAllFilterFieldsEmpty(eventValue, filterFields, dataprovider);
    }

    protected boolean compareGridValues(String filterValue, String gridValue)
    {
        return filterUiUtils.compareGridValues(filterValue, gridValue);
    }

    protected void clearOtherFilterFields(TextField source, List<TextField> filterFields)
    {
        filterUiUtils.clearOtherFilterFields(source, filterFields);
    }

    protected void clearDataProviderFiltersIfNeeded(String eventValue, List<TextField> filterFields,
            ListDataProvider dataprovider)
    {
        filterUiUtils.clearDataProviderFiltersIfNeeded(eventValue, filterFields, dataprovider);
    }

    protected void reuseExistingFilter(List<TextField> filterFields)
    {
        filterUiUtils.reuseExistingFilter(filterFields);
    }

    public <T> List<String> convertValidatorErrors(Binder<T> binder)
    {

        List<String> binderErrors = new ArrayList<String>();
        // binder.validate() runs every bound validator. Only the failures are kept, in the order
        // the binder reports them, so a valid bean yields an empty list.
        for (ValidationResult vr : binder.validate().getValidationErrors())
        {
            binderErrors.add(vr.getErrorMessage());
        }
        return binderErrors;
    }

}
