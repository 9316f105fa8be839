// Stand-in for the image viewer's interface of dialogs that keep their last values as defaults.
package gov.nih.mipav.view;

public interface DialogDefaultsInterface {

    void loadDefaults();

    void saveDefaults();
}
