/*
 * An expandable group for the license list, with a license title as its header and LicenseBody
 * entries as its children.
 */
package com.rallerex.vyprvpn.apr.ui.license;

import com.rallerex.vyprvpn.repository.databasemodel.LicenseBody;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public final class LicenseItem extends ExpandableGroup<LicenseBody> {

    public LicenseItem(String title, List<LicenseBody> list) {
        super(title, list);
    }
}
