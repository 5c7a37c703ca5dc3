package com.evririo.lockscreen.customization.handling;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.Application;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.PartnerIdData;

/**
 * Stores the partner id from a "PARTNER_ID" setter in the application's settings component, after
 * checking that the id is present.
 */
class PartnerIdHandler extends AbstractSetterHandler<PartnerIdData> {

    public PartnerIdHandler() {
        super(PartnerIdData.class, "PARTNER_ID");
    }

    @Override
    protected void verifyData(@NonNull PartnerIdData data, @NonNull GeneralSetter generalSetter) throws VerificationException {
        // Calling super first keeps the base Verifiable check. The empty-id check then ensures
        // applyData, which handle runs only after this passes, always receives a non-empty id.
        super.verifyData(data, generalSetter);
        if (TextUtils.isEmpty(data.getId())) {
            throw new VerificationException("empty id");
        }
    }

    @Override
    protected void applyData(@NonNull PartnerIdData data, @NonNull GeneralSetter generalSetter) {
        final Application application = Application.getInstance();
        application.getSettingsComponent().setPartnerId(data.getId());
    }
}
