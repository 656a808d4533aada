/*
 * Shows the signed-in user's profile in a rounded bottom sheet and offers buttons to close it,
 * edit the profile or log out. An auth state listener finds the current user, then attaches a
 * value listener to that user's node in the Realtime Database. Each data change fills the name,
 * e-mail and avatar, and caches the name and e-mail in local prefs. The two listeners and the
 * database reference are kept in fields so a later auth change and onDestroyView can detach them.
 * A caller must set titleDialog before the sheet is shown.
 */
package com.evritix.reader.screen.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.bumptech.glide.request.RequestOptions
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.evritix.reader.R
import com.evritix.reader.app.GlideApp
import com.evritix.reader.data.model.UserModel
import com.evritix.reader.screen.editprofile.EditProfileActivity
import com.evritix.reader.util.gone
import com.evritix.reader.util.localPrefs
import com.evritix.reader.util.getUserNameFromEmail
import com.evritix.reader.util.show
import com.evritix.reader.util.toast

import org.jetbrains.anko.startActivity

import timber.log.Timber

class ProfileDialog : RoundedBottomSheetDialogFragment() {
    lateinit var titleDialog: String
    /**
     * Held so onDestroyView can remove it; otherwise FirebaseAuth keeps calling into a sheet whose
     * view is gone.
     */
    private var authListener: FirebaseAuth.AuthStateListener? = null
    /**
     * Kept with userListener so the value listener is removed from the same reference it was added
     * to.
     */
    private var userReference: DatabaseReference? = null
    private var userListener: ValueEventListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_bottomsheet_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // titleDialog is lateinit, so it must be assigned before the dialog is shown or this line
        // throws; a sheet the system recreates gets it back from its saved state.
        savedInstanceState?.getString("titleDialog")?.let { titleDialog = it }
        requireView().findViewById<TextView>(R.id.tvTitle).text = titleDialog

        // FirebaseAuth calls this listener once right after it is added and again on each sign-in
        // or sign-out; with no user the sheet is left as it is.
        FirebaseAuth.getInstance().addAuthStateListener(FirebaseAuth.AuthStateListener { auth ->
            val firebaseUser = auth.currentUser ?: return@AuthStateListener
            // Reads the node users/<uid> of the current user.
            val reference = FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser.uid)
            // This listener fires on every change under this user's node; it replaces the one of
            // an earlier auth change and goes with the sheet's view.
            userListener?.let { userReference?.removeEventListener(it) }
            userReference = reference
            userListener = reference.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // If the node is missing, the progress bar keeps showing; the isVisible check
                    // skips updates that arrive while the sheet is hidden or has no view, where
                    // requireView would throw.
                    if (dataSnapshot.exists()) {
                        if (isVisible) {
                            requireView().findViewById<ProgressBar>(R.id.progressBar)?.gone()
                            requireView().findViewById<LinearLayout>(R.id.profileLayout)?.show()

                            // Firebase maps the snapshot's fields onto UserModel by name.
                            val model = dataSnapshot.getValue(UserModel::class.java)
                            // Falls back to a name derived from the e-mail address
                            val name: String = (model?.username ?: firebaseUser.email?.getUserNameFromEmail()).toString()
                            // Every data change overwrites both cached values.
                            localPrefs.putString("userName", name)
                            localPrefs.putString("email", firebaseUser.email!!)

                            requireView().findViewById<TextView>(R.id.txtEmail)?.text = firebaseUser.email.toString()
                            requireView().findViewById<TextView>(R.id.textName)?.text = name

                            // Uses the user's stored photo, or a fixed logo image when none is
                            // set; if loading fails, the launcher icon is shown.
                            val defaultImageURL = model?.photo
                                ?: "https://i2.wp.com/app.example/wp-content/uploads/logo.png?ssl=1"

                            GlideApp.with(requireContext())
                                .load(defaultImageURL)
                                .apply(RequestOptions.circleCropTransform())
                                .error(R.mipmap.ic_launcher)
                                .into(requireView().findViewById<ImageView>(R.id.authorAvatar))
                        }
                    }
                }

                // On a read error the progress bar is hidden and the layout shown anyway, with the
                // fields left empty; the error is logged only when a Timber tree is planted.
                override fun onCancelled(firebaseError: DatabaseError) {
                    if (Timber.treeCount() > 0) {
                        Timber.e("Error_Fdb : " + firebaseError.details)
                    }

                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.gone()
                    requireView().findViewById<LinearLayout>(R.id.profileLayout)?.show()
                }
            })
        }.also { authListener = it })

        requireView().findViewById<ImageView>(R.id.buttonClose).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.btnEditProfile).setOnClickListener {
            // context is read with ?. because it can be null once the fragment is detached.
            dismiss()
            context?.startActivity<EditProfileActivity>()
        }
        requireView().findViewById<TextView>(R.id.btnLogout).setOnClickListener {
            // Logout first asks for confirmation; the cancel button only closes the alert.
            SweetAlertDialog(requireContext(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Keluar Akun?")
                .setContentText("Kamu yakin ingin keluar?")
                .setCancelText("Tidak")
                .setConfirmText("Ya")
                .showCancelButton(true)
                .setCancelClickListener(ProfileDialogCancelListener)
                .setConfirmClickListener {
                    // Signs out of both Facebook and Firebase and then clears the local session;
                    // the Firebase sign-out also fires the auth listener, which returns early
                    // because there is no user.
                    LoginManager.getInstance().logOut()
                    FirebaseAuth.getInstance().signOut()
                    localPrefs.clearSession()
                    it.dismissWithAnimation()
                    toast("Berhasil keluar")
                    dismiss()
                }.show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets a sheet the system recreates restore its title in onViewCreated.
        outState.putString("titleDialog", titleDialog)
    }

    override fun onDestroyView() {
        // Both listeners are removed before the view is destroyed, so no callback reaches a
        // destroyed view.
        authListener?.let { FirebaseAuth.getInstance().removeAuthStateListener(it) }
        userListener?.let { userReference?.removeEventListener(it) }
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns a sheet with no title; titleDialog must be set before it is shown.
         */
        fun newInstance(): ProfileDialog {
            return ProfileDialog()
        }
    }
}
