/*
 * Robolectric checks of small helper classes, each test covering one or two of them. They cover
 * certificate issuer lookup, a view model factory and its creation extras, LoaderManagerImpl's
 * registration and toString, the copying done by Policy, byte formatting, and the code-selected
 * behaviour of SmallCallbacks. They also cover forwarding of player and cue events by
 * DispatchingAdapter, and the clear and password-toggle click actions.
 */
package com.example.consports

import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.Tracks
import androidx.media3.extractor.SmallCallbacks
import androidx.media3.extractor.text.CuesWithTiming
import app.fragment.strictmode.Policy
import app.listeners.ClearableInput
import app.listeners.ClickActions
import app.listeners.DispatchingAdapter
import app.listeners.PasswordToggle
import app.security.IssuerCertIndex
import app.subtitle.CueSink
import app.update.ByteFormatter
import app.viewmodel.init.CreationExtrasKey
import app.viewmodel.init.InitializerViewModelFactory
import app.viewmodel.init.MutableCreationExtras
import app.viewmodel.init.ViewModelInitializer
import com.google.common.collect.ImmutableList
import dispatch.Payload
import dispatch.Receiver
import loader.LoaderManagerImpl
import loader.LoaderViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

@RunWith(RobolectricTestRunner::class)
class PiecesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun issuerIsTheCaWhoseKeySignedNotJustTheName() {
        // certs.pem must hold at least four certificates, and they are destructured in file order.
        val (ca1, ca2, leaf, stranger) = javaClass.getResourceAsStream("/certs.pem")!!.use {
            CertificateFactory.getInstance("X.509").generateCertificates(it).map { c -> c as X509Certificate }
        }
        // Per the test name, a match needs the issuing CA's key to have signed the certificate,
        // not only a matching issuer name.
        val index = IssuerCertIndex(ca1, ca2)
        assertSame(ca2, index.findByIssuerAndSignature(leaf))
        assertNull(index.findByIssuerAndSignature(stranger))
    }

    class Model(val tag: String) : ViewModel()

    @Test
    fun viewModelFactoryTakesTheLastInitializerAndItsExtras() {
        /**
         * An anonymous object, so it is equal only to itself.
         */
        val key = object : CreationExtrasKey<String> {}
        val extras = MutableCreationExtras().apply { put(key, "drugi") }
        /**
         * Copying extras keeps their entries.
         */
        assertEquals("drugi", MutableCreationExtras(extras)[key])
        /**
         * Two initializers for the same class; the result shows that the later one wins and reads
         * the passed extras.
         */
        val factory = InitializerViewModelFactory(
            ViewModelInitializer(Model::class.java) { Model("prvi") },
            ViewModelInitializer(Model::class.java) { Model(it[key]!!) },
        )
        assertEquals("drugi", factory.create(Model::class.java, extras).tag)
        /**
         * A class with no initializer throws with a message that names it.
         */
        val error = runCatching { factory.create(LoaderViewModel::class.java, extras) }.exceptionOrNull()
        assertEquals("No initializer set for given class loader.LoaderViewModel", error?.message)
    }

    @Test
    fun loaderManagerRegistersItsViewModelAndNamesItsOwner() {
        val store = ViewModelStore()
        val owner = object : LifecycleOwner {
            // Throws on use, so the test also shows that building the manager does not touch the
            // lifecycle.
            override fun getLifecycle(): Lifecycle = throw UnsupportedOperationException()
        }
        val manager = LoaderManagerImpl(owner, store)
        val noNewOne = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = throw AssertionError("not registered")
        }
        // Succeeds only if LoaderManagerImpl already stored a LoaderViewModel in the store,
        // because this factory throws if asked to create one.
        ViewModelProvider(store, noNewOne).get(LoaderViewModel::class.java)
        assertTrue(manager.toString().startsWith("LoaderManager{"))
        // The owner is named by its simple class name, followed by a brace.
        assertTrue(manager.toString().contains(" in PiecesTest\$loaderManagerRegistersItsViewModelAndNamesItsOwner\$owner\$1{"))
    }

    @Test
    fun policyKeepsItsOwnCopyAndBytesFormatInBothModes() {
        val allowed = mutableMapOf<String, Set<*>>("a" to emptySet<Any>())
        val policy = Policy(emptySet<Any>(), allowed)
        // Added after construction; the policy must not see it, so Policy keeps a copy of the map.
        allowed["b"] = emptySet<Any>()
        assertEquals(setOf("a"), policy.allowedViolations.keys)
        assertEquals("-1", ByteFormatter.BYTE_TO_STRING(-1))
        // The byte -1 is formatted from its low 8 bits as ff, and 10 is zero-padded to 0a.
        assertEquals("ff", ByteFormatter.BYTE_TO_HEX(-1))
        assertEquals("0a", ByteFormatter.BYTE_TO_HEX(10))
    }

    @Test
    fun smallCallbacksReceiverCodesFramePredicatesAndInsets() {
        val calls = mutableListOf<String>()
        val receiver = object : Receiver {
            override fun add(payload: Payload) { calls += "add" }
            override fun remove(payload: Payload) { calls += "remove" }
            override fun replace(payload: Payload) { calls += "replace" }
            override fun clear() { calls += "clear" }
            override fun reset() { calls += "reset" }
        }
        val payload = object : Payload {}
        // Codes 7 to 10 map to their own receiver calls, and 3 falls through to reset.
        for (code in listOf(7, 8, 9, 10, 3)) SmallCallbacks(code).accept(receiver, payload)
        assertEquals(listOf("add", "remove", "replace", "clear", "reset"), calls)

        // Code 2 defers to NO_FRAMES_PREDICATE, which rejects COMM here.
        assertFalse(SmallCallbacks(2).evaluate(3, 'C'.code, 'O'.code, 'M'.code, 'M'.code))
        assertTrue(SmallCallbacks(1).evaluate(3, 'C'.code, 'O'.code, 'M'.code, 'M'.code))
        // With major version 2 the fourth id is ignored, so MLL with 0 matches; under version 3
        // the same id needs T.
        assertTrue(SmallCallbacks(1).evaluate(2, 'M'.code, 'L'.code, 'L'.code, 0))
        assertFalse(SmallCallbacks(1).evaluate(3, 'M'.code, 'L'.code, 'L'.code, 0))

        val view = View(context)
        // A top system bar of 24 should give a top padding of 16 plus 24, which is 40.
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 0)).build()
        assertSame(insets, SmallCallbacks(12).onApplyWindowInsets(view, insets))
        assertEquals(listOf(16, 40, 16, 8), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
    }

    @Test
    fun dispatchingAdapterForwardsPlayerAndCueEvents() {
        val seen = mutableListOf<Any>()
        val listener = object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) { seen += tracks }
            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) { seen += mediaMetadata }
            override fun onEvents(player: Player, events: Player.Events) { seen += player; seen += events.contains(Player.EVENT_IS_PLAYING_CHANGED) }
        }
        // Per the assertions, each adapter forwards its value to the matching listener callback.
        DispatchingAdapter(Tracks.EMPTY, 2).invoke(listener)
        DispatchingAdapter(MediaMetadata.EMPTY, 0).invoke(listener)
        // A minimal player with an empty state, passed along to onEvents.
        val player = object : SimpleBasePlayer(Looper.getMainLooper()) {
            override fun getState() = State.Builder().build()
        }
        DispatchingAdapter(player, 0).invoke(listener, FlagSet.Builder().add(Player.EVENT_IS_PLAYING_CHANGED).build())
        // Callbacks are recorded in call order, with the is-playing flag read from the events.
        assertEquals(listOf(Tracks.EMPTY, MediaMetadata.EMPTY, player, true), seen)

        val cues = CuesWithTiming(ImmutableList.of(), 0, 1000)
        var got: CuesWithTiming? = null
        // The sink must receive the very same cues object.
        DispatchingAdapter(CueSink { got = it }, 0).accept(cues)
        assertSame(cues, got)
    }

    @Test
    fun clickActionsClearAFieldAndTogglePasswordKeepingTheCursor() {
        val clearable = ClearableInput(EditText(context).apply { setText("abc") })
        // Code 0 clears the text and hides the clear icon.
        ClickActions(clearable, 0).onClick(clearable.input!!)
        assertEquals("", clearable.input!!.text.toString())
        assertFalse(clearable.iconVisible)

        val field = EditText(context).apply {
            setText("tajna")
            transformationMethod = PasswordTransformationMethod.getInstance()
            setSelection(3)
        }
        val toggle = PasswordToggle(field)
        // Code 2 toggles the password mask, keeps the cursor at 3, and updates checked each time.
        ClickActions(toggle, 2).onClick(field)
        assertNull(field.transformationMethod)
        assertEquals(3, field.selectionEnd)
        assertTrue(toggle.checked)
        ClickActions(toggle, 2).onClick(field)
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
        assertFalse(toggle.checked)
    }
}
