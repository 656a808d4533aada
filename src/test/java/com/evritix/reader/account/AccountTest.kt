/*
 * Drives the account screens through real activities with Robolectric. Each test creates users
 * with FirebaseAuth and writes users/<uid> in FirebaseDatabase. After each action the test idles
 * the main looper so that callbacks and toasts have landed. Outcomes are checked three ways: the
 * toast text, the preferences behind localPrefs, and the stored user record read back by record.
 */
package com.evritix.reader.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.pedant.SweetAlert.SweetAlertDialog
import com.evritix.reader.AppTest
import com.evritix.reader.R
import com.evritix.reader.app.AppConstant
import com.evritix.reader.data.model.UserModel
import com.evritix.reader.screen.detail.ProfileDialog
import com.evritix.reader.screen.editprofile.EditProfileActivity
import com.evritix.reader.screen.login.LoginActivity
import com.evritix.reader.screen.main.MainActivity
import com.evritix.reader.screen.signup.SignUpActivity
import com.evritix.reader.util.localPrefs
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Accounts on the Firebase stand-ins: sign-up, login, profile sheet, logout, edit profile, avatar. */
class AccountTest : AppTest() {
    private val email = "budi@mail.id"
    /**
     * Runs what is queued on the main looper; without it, posted callbacks would not have run
     * before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Consumes the next started activity, so each call sees a later start; null when none was
     * started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    private fun record(uid: String): UserModel? {
        var model: UserModel? = null
        // A single-value read delivered during idle(); model stays null when the node is empty or
        // the read is cancelled.
        FirebaseDatabase.getInstance().reference.child("users/$uid").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { model = snapshot.getValue(UserModel::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return model
    }

    /** A signed-in account whose record is [model]; returns its uid. */
    private fun signedIn(model: UserModel): String {
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "rahasia1").result!!.user!!.uid
        FirebaseDatabase.getInstance().reference.child("users").child(uid).setValue(model)
        // Only the login flag is set, not userName or email, so a screen that fills them must take
        // them from the record.
        localPrefs.putBoolean(AppConstant.IS_LOGIN, true)
        return uid
    }

    /**
     * Fills the shared e-mail and the given password, clicks, then idles so the auth result and
     * its toast or navigation have arrived.
     */
    private fun submit(a: Activity, password: String, button: Int) {
        a.findViewById<EditText>(R.id.etEmail)!!.setText(email)
        a.findViewById<EditText>(R.id.etPassword)!!.setText(password)
        a.findViewById<View>(button)!!.performClick()
        idle()
    }

    /**
     * For this e-mail, the expected derived name is the text before the @.
     */
    private fun assertSession() {
        assertTrue(localPrefs.isLogin())
        assertEquals("budi", prefs().getString("userName", null))
        assertEquals(email, prefs().getString("email", null))
    }

    /**
     * Sign-up must start a session and write a record with exactly the two fields SignUpActivity
     * fills. After logout, a wrong password must leave no session and start nothing, and the right
     * password must start a session again.
     */
    @Test
    fun signUpThenLogin() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        submit(signUp, "rahasia1", R.id.btnSignUp)
        assertSession()
        assertEquals(UserModel(email = email, username = "budi"), record(FirebaseAuth.getInstance().currentUser!!.uid))
        assertEquals(MainActivity::class.java.name, started(signUp))

        // signOut ends the Firebase user, and clearSession drops the stored flag and names; both
        // are needed before the login part.
        FirebaseAuth.getInstance().signOut()
        localPrefs.clearSession()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        submit(login, "salah123", R.id.btnLogin)
        assertEquals("The password is wrong for this account.", toast())
        assertFalse(localPrefs.isLogin())
        assertNull(started(login))

        submit(login, "rahasia1", R.id.btnLogin)
        assertSession()
        assertEquals(MainActivity::class.java.name, started(login))
    }

    /**
     * Starting MainActivity signed in must copy the record's username into preferences. The
     * profile sheet must survive recreation and show the record. Logout must clear the session and
     * sign the user out, leaving no listeners.
     */
    @Test
    fun profileSheetShowsNameThenLogsOut() {
        signedIn(UserModel(email = email, username = "Budi Santoso", photo = "file:///none.png"))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertEquals("Budi Santoso", prefs().getString("userName", null)) // refreshed from the record at start
        // The toolbar's first ImageButton child is taken as the control that opens the sheet.
        val toolbar = screen.get().findViewById<Toolbar>(R.id.toolbar)!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        idle()
        screen.recreate() // a rotation with the sheet open: the system recreates it
        idle()

        val main = screen.get()
        // single() fails if recreation left no sheet or two of them.
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<ProfileDialog>().single().requireView()
        assertEquals("Profile", sheet.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("Budi Santoso", sheet.findViewById<TextView>(R.id.textName)!!.text.toString())
        assertEquals(email, sheet.findViewById<TextView>(R.id.txtEmail)!!.text.toString())

        sheet.findViewById<View>(R.id.btnLogout)!!.performClick()
        val confirm = ShadowDialog.getLatestDialog() as SweetAlertDialog
        // Logout first asks for confirmation; the confirm button completes it.
        confirm.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button)!!.performClick()
        idle()
        assertEquals("Berhasil keluar", toast())
        assertFalse(localPrefs.isLogin())
        assertNull(prefs().getString("userName", null))
        assertNull(FirebaseAuth.getInstance().currentUser)
        // neither sheet leaves an auth or database listener behind
        for ((service, field) in listOf(FirebaseAuth.getInstance() to "listeners", FirebaseDatabase.getInstance() to "registrations"))
            // The field name serves as the failure message, so a failed check names the service
            // whose list was not empty.
            assertEquals(field, 0, (service.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(service) as List<*>).size)
    }

    /**
     * bio, website and gender are left null; the edit screen is expected to show "-" for the null
     * bio.
     */
    private val stored = UserModel(email = email, username = "Budi", photo = "file:///none.png")

    /** EditProfileActivity for a signed-in user holding [stored]. */
    private fun openEditProfile(): Pair<String, EditProfileActivity> {
        val uid = signedIn(stored)
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        idle()
        return uid to edit
    }

    /**
     * An empty name must be refused with a toast and no write. A filled form must save a trimmed
     * name merged with the stored fields.
     */
    @Test
    fun saveRefusesEmptyNameAndMergesFields() {
        val (uid, edit) = openEditProfile()
        val name = edit.findViewById<EditText>(R.id.etUsername)!!
        assertEquals("Budi", name.text.toString())
        assertEquals("-", edit.findViewById<EditText>(R.id.etBio)!!.text.toString())

        name.setText("")
        edit.findViewById<View>(R.id.btnSave)!!.performClick()
        // No idle is needed here, because the check and its toast happen inside the click.
        assertEquals("Nama belum di isi", toast())
        assertEquals(stored, record(uid))

        name.setText(" Budi S ")
        edit.findViewById<EditText>(R.id.etBio)!!.setText("Penulis")
        edit.findViewById<Spinner>(R.id.genderSpinner)!!.setSelection(2)
        edit.findViewById<View>(R.id.btnSave)!!.performClick()
        idle()
        assertEquals("Profile di simpan", toast())
        // Email and photo are kept from the stored record, and website, never edited, is saved as
        // "-".
        assertEquals(stored.copy(username = "Budi S", bio = "Penulis", website = "-", gender = "Wanita"), record(uid))
    }

    /**
     * The avatar button must start a GET_CONTENT pick, and a picker error must show the picker's
     * message. An upload whose stored object vanishes before its URL is read must leave the record
     * alone. A good pick must store a URL that points at the uploaded bytes.
     */
    @Test
    fun pickedAvatarBecomesStoredPhoto() {
        val (uid, edit) = openEditProfile()
        edit.findViewById<View>(R.id.changeAvatar)!!.performClick()
        // The captured request carries its request code, so receiveResult sends each result back
        // to that same request.
        val pick = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)

        shadowOf(edit).receiveResult(pick, ImagePicker.RESULT_ERROR, Intent().putExtra(ImagePicker.EXTRA_ERROR, "Gagal"))
        assertEquals("Gagal", toast())

        val bytes = byteArrayOf(1, 2, 3, 4)
        val picked = File(app.cacheDir, "picked.png").apply { writeBytes(bytes) }
        // the upload lands, but the stored file is gone before its URL is asked for
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // delete() must return true, which shows the upload had already written the object's file
        // under filesDir.
        assertTrue(File(app.filesDir, "firebase-storage/users/$uid/photo").delete())
        idle()
        assertEquals("No object exists at users/$uid/photo.", toast())
        assertEquals(stored, record(uid))

        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
        assertEquals("Upload Photo Berhasil", toast())
        val photo = record(uid)!!.photo!!
        assertEquals(stored.copy(photo = photo), record(uid))
        // The stored photo is a file URI to the object's file, so its bytes can be read straight
        // back and compared.
        assertEquals(File(app.filesDir, "firebase-storage/users/$uid/photo").path, Uri.parse(photo).path)
        assertArrayEquals(bytes, File(Uri.parse(photo).path!!).readBytes())
    }
}
