/*
 * Stateless cancel handler shared by every alert that uses it: it only closes the dialog with
 * animation.
 */
package com.evritix.reader.screen.detail

import cn.pedant.SweetAlert.SweetAlertDialog

internal object ProfileDialogCancelListener : SweetAlertDialog.OnSweetClickListener {
    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation()
    }
}
