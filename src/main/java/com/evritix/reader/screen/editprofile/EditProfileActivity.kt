/*
 * Lets the signed-in user edit their profile. On creation it reads the current user's record once
 * from Firebase, fills the form and gender spinner, and stores the name and email in localPrefs.
 * Saving checks the username, then sends username, bio, website and gender as one map to
 * updateUser. Tapping the avatar opens ImagePicker with a square crop. onActivityResult then
 * previews the file, uploads it under the user's uid, fetches its download URL and writes that URL
 * to the profile, refreshing mUser.
 */
package com.evritix.reader.screen.editprofile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import com.github.dhaval2404.imagepicker.ImagePicker
import com.evritix.reader.R
import com.evritix.reader.data.model.UserModel
import com.evritix.reader.screen.base.BaseActivity
import com.evritix.reader.util.FirebaseHelper
import com.evritix.reader.util.ValueEventListenerAdapter
import com.evritix.reader.util.getUserNameFromEmail
import com.evritix.reader.util.isValidInput
import com.evritix.reader.util.loadCircleImage
import com.evritix.reader.util.localPrefs
import com.evritix.reader.util.setLocalImage
import java.io.File
import kotlinx.android.synthetic.main.edit_profile_activity.*
import timber.log.Timber

/**
 * Both selection callbacks are empty, so spinner events do nothing; saveProfile reads
 * genderSpinner.selectedItem directly instead.
 */
class EditProfileActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long,
    ) {
    }

    override fun layoutRes() = R.layout.edit_profile_activity

    override fun onObserveViewModel() {
    }

    /**
     * Assigned in onViewCreated; the click handlers and onActivityResult all depend on it being
     * set there first.
     */
    lateinit var mFirebaseHelper: FirebaseHelper
    private var file: File? = null
    private var uriFile: Uri? = null
    /**
     * Stays null until the single-value read returns, and stays null if the user record is
     * missing.
     */
    var mUser: UserModel? = null

    companion object {
        private const val PROFILE_IMAGE_REQ_CODE = 101
    }

    /**
     * Order is significant: the when block maps "Pria" to index 1 and "Wanita" to index 2, and the
     * selected label itself is what gets saved.
     */
    private val gender = arrayOf("Pilih Gender","Pria", "Wanita")
    override fun onViewCreated(savedInstanceState: Bundle?) {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            title = "Edit Profile"
            setDisplayHomeAsUpEnabled(true)
        }
        mFirebaseHelper = FirebaseHelper(this)
        etEmail.isEnabled = false
        // Single-value read: the form is filled once and does not follow later changes to the
        // record.
        mFirebaseHelper.currentUserReference().addListenerForSingleValueEvent(
                ValueEventListenerAdapter {
                    mUser = it.getValue(UserModel::class.java)
                    mUser?.let {
                        etEmail.setText(it.email)
                        etUsername.setText(it.username ?: "")
                        // Falls back to a name derived from the auth email when the stored
                        // username is null.
                        val name = mUser?.username ?: mFirebaseHelper.mAuth.currentUser?.email?.getUserNameFromEmail()
                        // The !! throws if both the username and the auth email are null; the next
                        // line likewise throws if the record has no email.
                        localPrefs.putString("userName",name!!)
                        localPrefs.putString("email",mUser?.email!!)
                        etBio.setText(mUser?.bio ?: "-")
                        etWebsite.setText(mUser?.website ?: "-")
                        // A gender string matching none of these branches makes no setSelection
                        // call, leaving the spinner where it was.
                        when(mUser?.gender){
                            "Wanita" -> genderSpinner.setSelection(2)
                            "Pilih Gender" -> genderSpinner.setSelection(0)
                            "Pria" -> genderSpinner.setSelection(1)
                            null -> genderSpinner.setSelection(0)

                        }
                        avatarImage.loadCircleImage(it.photo
                                ?: "https://images.example/uploads/default-avatar.png")
                    }
                })
        changeAvatar.setOnClickListener {
            ImagePicker.with(this)
                    .cropSquare()
                    .maxResultSize(620, 620)
                    .start(PROFILE_IMAGE_REQ_CODE)
        }



        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, gender)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        genderSpinner.adapter = adapter
        genderSpinner.onItemSelectedListener = this

        btnSave.setOnClickListener {
            saveProfile()
        }

    }

    /**
     * An invalid username only shows a toast and nothing is written. If the user never picked a
     * gender, the placeholder label "Pilih Gender" is saved.
     */
    private fun saveProfile() {
        if (!etUsername.isValidInput()) {
            Toast.makeText(this, "Nama belum di isi", Toast.LENGTH_SHORT).show()
        } else {
            val map = mutableMapOf<String, Any?>(
                    "username" to etUsername.text?.trim().toString(),
                    "bio" to etBio.text?.trim().toString(),
                    "website" to etWebsite.text?.trim().toString(),
                    "gender" to genderSpinner.selectedItem.toString()
            )
            // The success toast appears only when updateUser invokes this callback.
            mFirebaseHelper.updateUser(map) {
                Toast.makeText(this, "Profile di simpan", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode before requestCode, so picker errors and cancellations are
        // handled the same way for any request.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // file is used for the local preview, while uriFile is what gets uploaded.
                file = ImagePicker.getFile(data)
                uriFile = data?.data
                Timber.e("Path:${file?.absolutePath}")
                when (requestCode) {
                    PROFILE_IMAGE_REQ_CODE -> {
                        avatarImage.setLocalImage(file, true)
                        // The upload runs only when the result intent carries a URI; the preview
                        // above is shown either way.
                        if (uriFile != null) {
                            val uid = mFirebaseHelper.mAuth.currentUser!!.uid

                            // A fixed path per uid, so each new upload is written to the same
                            // storage location.
                            val photoRef = mFirebaseHelper.mStorage.child("users/$uid/photo")

                            photoRef.putFile(uriFile!!)
                                    .addOnCompleteListener { uploadTask ->

                                        if (uploadTask.isSuccessful) {
                                            // The download URL is requested only after a
                                            // successful upload; on failure the exception message
                                            // is shown and this listener returns.
                                            photoRef.downloadUrl.addOnCompleteListener { downloadUrlTask ->
                                                if (!downloadUrlTask.isSuccessful) {
                                                    Toast.makeText(this, downloadUrlTask.exception?.message, Toast.LENGTH_SHORT).show()
                                                    return@addOnCompleteListener
                                                }
                                                val url = downloadUrlTask.result.toString()
                                                mFirebaseHelper.updateUserPhoto(url) {
                                                    // If mUser is null, the safe call leaves it null, so
                                                    // the avatar is reloaded with null rather than the
                                                    // new URL.
                                                    mUser = mUser?.copy(photo = url)
                                                    avatarImage.loadCircleImage(mUser?.photo)
                                                    Toast.makeText(this, "Upload Photo Berhasil", Toast.LENGTH_SHORT)
                                                            .show()
                                                }
                                            }
                                        } else {
                                            Toast.makeText(this, uploadTask.exception?.message!!,
                                                    Toast.LENGTH_SHORT)
                                                    .show()
                                        }
                                    }
                        }
                    }
                }
            }
            // Shows ImagePicker's own error text for a failed pick.
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Any other result code, including a cancelled pick, is only logged.
                Timber.i("Canceled")
            }
        }

    }

    override fun getScope(): String {
        return "Edit Profile"
    }
}
