package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.wizard.Login;
import com.sap.support.connectivity.b1.wizard.Navigator;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public final class LoginSIW extends Login {
    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    /**
     * User input screen
     *
     * @throws UnsupportedEncodingException
     */
    public LoginSIW() throws UnsupportedEncodingException {
        super(true);
    }

    /**
     * When page get's in the foreground; sets the buttons accordingly
     */
    @Override
    public void setButtonInformation() {
        Navigator.setButtonsEnable(false, true, false, true);
        Navigator.setButtonsText(2, new String[] { null, "Next >", null, null });
    }

    /**
     * Runs the base login check and resets the cursor on success
     */
    @Override
    protected final boolean doNext() {
        // The cursor is reset only when the base login check passes. On failure the method returns
        // false and leaves the cursor as it is.
        if (!super.doNext()) {
            return false;
        }
        setCursorDefault();
        return true;
    }
}
