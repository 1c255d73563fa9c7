package com.garvilix.player.launch;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.TaskStackBuilder;
import android.util.Log;

import com.garvilix.player.R;
import com.garvilix.player.account.AccountManager;
import com.garvilix.player.account.SessionManager;
import com.garvilix.player.account.SettingsLoader;
import com.garvilix.player.ads.AdManager;
import com.garvilix.player.analytics.AnalyticsTracker;
import com.garvilix.player.errors.ErrorClassifier;
import com.garvilix.player.errors.ErrorPolicy;
import com.garvilix.player.http.Settings;
import com.garvilix.player.http.Subscription;
import com.garvilix.player.main.MainActivity;
import com.garvilix.player.utils.BaseActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.IntentsKt;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Splash activity
 */
public final class SplashActivity extends BaseActivity {

	/** log tag */
	private static String TAG = "SplashActivity";

	/** Emits the first deep link resolved by Branch, or an empty builder once the timeout passes */
	private final Maybe<TaskStackBuilder> linkResolution;

	/** Observable that emits when we have all the information we need to proceed */
	private final Observable<Unit> proceedStream;

	/** Observable that emits on essential startup */
	private final Observable<Unit> startStream;

	/** Observable that emits when we get a native link resolution */
	private final Observable<TaskStackBuilder> nativeLinkStream;

	/** Observable that emits if Branch hasn't resolved within a certain amount of time */
	private final Observable<TaskStackBuilder> branchLinkTimeoutStream;

	/** Object that emits when we have all the information we need to proceed */
	private final PublishSubject<Unit> proceedSubject = PublishSubject.create();

	/** Object that emits on essential startup */
	private final PublishSubject<Unit> startSubject = PublishSubject.create();

	/** Object that emits when we have a result from Branch APIs to resolve a deep link */
	private final PublishSubject<TaskStackBuilder> branchLinkSubject = PublishSubject.create();

	/**
	 * Object that emits when we have a result from resolving a native deep link. The link is
	 * resolved once, in onCreate, so the subject keeps it for the subscription of every onStart.
	 */
	private final BehaviorSubject<TaskStackBuilder> nativeLinkSubject = BehaviorSubject.create();

	/** Branch SDK object interface */
	private final Branch branchInstance;

	/**
	 * Streams are built here so onStart can subscribe to them. hide() keeps callers from casting a
	 * stream back to its subject and emitting into it.
	 */
	public SplashActivity() {
		branchInstance = Branch.getInstance();

		proceedStream = proceedSubject.hide();
		startStream = startSubject.hide();
		nativeLinkStream = nativeLinkSubject.hide();
		// This is cold, so each subscription in onStart starts its own 16-second wait before
		// emitting an empty builder.
		branchLinkTimeoutStream = Observable.just(TaskStackBuilder.create(this)).delay(16, TimeUnit.SECONDS);

		// firstElement keeps whichever comes first, a Branch result or the 16-second empty
		// builder, and then completes. Later Branch results are ignored.
		linkResolution = Observable.merge(branchLinkSubject, branchLinkTimeoutStream)
				// if we get an empty response, we have to bail and let the route activity happen.
				.defaultIfEmpty(TaskStackBuilder.create(this))
				.firstElement();
	}

	/**
	 * @return subject that emits on essential startup
	 */
	public final PublishSubject<Unit> getStartSubject() {
		return startSubject;
	}

	/**
	 * @return subject that emits Branch deep link results
	 */
	public final PublishSubject<TaskStackBuilder> getBranchLinkSubject() {
		return branchLinkSubject;
	}

	/**
	 * @return subject that emits native deep link results
	 */
	public final BehaviorSubject<TaskStackBuilder> getNativeLinkSubject() {
		return nativeLinkSubject;
	}

	/**
	 * Handle an intent with a deep link attached to it.
	 *
	 * @param intent intent to handle
	 */
	public final void handleIntent(@NotNull final Intent intent) {
		// A "deepLink" string extra takes precedence over the intent's data URI.
		final String deepLink = intent.getStringExtra("deepLink");
		final Observable<TaskStackBuilder> singleDeepLink;

		if (deepLink != null) {
			singleDeepLink = DeepLinkResolver.resolve(this, Uri.parse(deepLink));
		} else {
			singleDeepLink = DeepLinkResolver.resolve(this, intent.getData());
		}

		// Results are delivered on the main thread before reaching the subject, which replays the
		// latest one to each later subscriber.
		singleDeepLink.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<TaskStackBuilder>() {
					@Override
					public void accept(final TaskStackBuilder taskStackBuilder) {
						getNativeLinkSubject().onNext(taskStackBuilder);
					}
				});
	}

	/**
	 * Go to the deep link destination and close the splash activity. If the builder holds no
	 * intents, the main activity is opened instead.
	 *
	 * @param builder task stack builder that we should start immediately
	 */
	public final void openDeepLink(@NotNull final TaskStackBuilder builder) {
		// finish() only schedules destruction, so starting activities right after it still works.
		finishSplash();

		// An empty builder means no link was resolved, for example when the Branch timeout won and
		// no native link had intents.
		if (builder.getIntents().length == 0) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			builder.startActivities();
		}
	}

	/**
	 * Apply settings that block full startup of the activity
	 *
	 * @param settings settings object
	 */
	public final void applySettings(@NotNull final Settings settings) {
		AnalyticsTracker.Companion.setClientIp(this, settings.getClientIp());
		checkMaintenance(settings);
	}

	/**
	 * Handle exception thrown during setup process
	 *
	 * @param e exception that was thrown
	 */
	public final void handleError(@NotNull final Throwable e) {
		Log.e(TAG, "Error", e);

		final ErrorClassifier classifier = new ErrorClassifier(this);

		// The classifier is checked first. An error matching the default policy shows the network
		// dialog even if it is a RetrofitError.
		if (classifier.classify(e).matches(ErrorPolicy.Default.create())) {
			showNetworkErrorDialog();
		} else if (e instanceof RetrofitError) {
			handleRetrofitError((RetrofitError) e);
		} else {
			// rethrow lets checked exceptions leave unwrapped. The throw here only tells the
			// compiler this branch never completes.
			throw SplashActivity.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * Handle parameters returned from Branch by resolving them into a deep link.
	 *
	 * @param referringParams referring params from Branch
	 * @param error Branch error that occurred during load
	 */
	public final void handleBranchParams(@NotNull final JSONObject referringParams,
	                                     final BranchError error) {
		// The referral is tracked for every resolved builder, before that builder is emitted.
		DeepLinkResolver.resolve(this, referringParams, error)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<TaskStackBuilder>() {
					@Override
					public void accept(@NotNull final TaskStackBuilder intent) {
						// Handle attribution parameter
						AnalyticsTracker.Companion.getInstance().trackReferral(referringParams);

						getBranchLinkSubject().onNext(intent);
					}
				});
	}

	/**
	 * Handle exception of a retrofit specific type
	 *
	 * @param e retrofit exception
	 */
	public final void handleRetrofitError(@NotNull final RetrofitError e) {
		final RetrofitError.Kind kind = e.getKind();

		// NETWORK shows the network dialog and UNEXPECTED is rethrown as is. A null kind and all
		// other kinds fall through to the technical difficulties dialog.
		if (kind != null) {
			switch (kind) {
				case NETWORK:
					showNetworkErrorDialog();
					return;
				case UNEXPECTED:
					throw e;
				default:
			}
		}

		showTechnicalDifficultiesDialog();
	}

	/**
	 * Check maintenance mode and the minimum supported version, then signal that startup may
	 * proceed
	 *
	 * @param settings settings object
	 */
	public final void checkMaintenance(@NotNull final Settings settings) {
		// Maintenance is checked before the version. Only when neither dialog is shown does
		// proceedSubject emit, so the combined startup stream stays blocked otherwise.
		if (settings.getAndroid().getMaintenance()) {
			showMaintenanceDialog();
		} else if (162 < settings.getAndroid().getMinVersion()) {
			showUpdateRequiredDialog();
		} else {
			proceedSubject.onNext(Unit.INSTANCE);
		}
	}

	/**
	 * Show the network error dialog
	 */
	public final void showNetworkErrorDialog() {
		// Both OK and cancel finish the splash. This dialog offers no retry.
		final AlertBuilder<? extends DialogInterface> builder = AndroidDialogsKt.alert(this, R.string.network_error_check_internet, Integer.valueOf(R.string.network_error_cannot_connect), new Function1<AlertBuilder<? extends DialogInterface>, Unit>() {
			@Override
			public Unit invoke(@NotNull final AlertBuilder<? extends DialogInterface> alertBuilder) {
				alertBuilder.positiveButton(R.string.action_ok, new Function1<DialogInterface, Unit>() {
					@Override
					public Unit invoke(@NotNull final DialogInterface dialogInterface) {
						finishSplash();
						return Unit.INSTANCE;
					}
				});
				return Unit.INSTANCE;
			}
		});
		builder.onCancelled(new Function1<DialogInterface, Unit>() {
			@Override
			public Unit invoke(@NotNull final DialogInterface dialogInterface) {
				finishSplash();
				return Unit.INSTANCE;
			}
		});
		builder.show();
	}

	/**
	 * Show the technical difficulties dialog
	 */
	public final void showTechnicalDifficultiesDialog() {
		final AlertBuilder<? extends DialogInterface> builder = AndroidDialogsKt.alert(this, R.string.technical_difficulties, null, new Function1<AlertBuilder<? extends DialogInterface>, Unit>() {
			@Override
			public Unit invoke(@NotNull final AlertBuilder<? extends DialogInterface> alertBuilder) {
				alertBuilder.positiveButton(R.string.action_ok, new Function1<DialogInterface, Unit>() {
					@Override
					public Unit invoke(@NotNull final DialogInterface dialogInterface) {
						finishSplash();
						return Unit.INSTANCE;
					}
				});
				return Unit.INSTANCE;
			}
		});
		builder.onCancelled(new Function1<DialogInterface, Unit>() {
			@Override
			public Unit invoke(@NotNull final DialogInterface dialogInterface) {
				finishSplash();
				return Unit.INSTANCE;
			}
		});
		builder.show();
	}

	/**
	 * Show the maintenance mode dialog
	 */
	public final void showMaintenanceDialog() {
		final AlertBuilder<? extends DialogInterface> builder = AndroidDialogsKt.alert(this, R.string.maintenance_mode_active, null, new Function1<AlertBuilder<? extends DialogInterface>, Unit>() {
			@Override
			public Unit invoke(@NotNull final AlertBuilder<? extends DialogInterface> alertBuilder) {
				alertBuilder.positiveButton(R.string.action_ok, new Function1<DialogInterface, Unit>() {
					@Override
					public Unit invoke(@NotNull final DialogInterface dialogInterface) {
						finishSplash();
						return Unit.INSTANCE;
					}
				});
				return Unit.INSTANCE;
			}
		});
		builder.onCancelled(new Function1<DialogInterface, Unit>() {
			@Override
			public Unit invoke(@NotNull final DialogInterface dialogInterface) {
				finishSplash();
				return Unit.INSTANCE;
			}
		});
		builder.show();
	}

	/**
	 * Show the "update required" dialog
	 */
	public final void showUpdateRequiredDialog() {
		final AlertBuilder<? extends DialogInterface> builder = AndroidDialogsKt.alert(this, R.string.client_update_required, null, new Function1<AlertBuilder<? extends DialogInterface>, Unit>() {
			@Override
			public Unit invoke(@NotNull final AlertBuilder<? extends DialogInterface> alertBuilder) {
				// "Yes" opens the store without finishing. Only "No" or cancelling closes the
				// splash.
				alertBuilder.positiveButton(R.string.action_yes, new Function1<DialogInterface, Unit>() {
					@Override
					public Unit invoke(@NotNull final DialogInterface dialogInterface) {
						openPlayStore();
						return Unit.INSTANCE;
					}
				});
				alertBuilder.negativeButton(R.string.action_no, new Function1<DialogInterface, Unit>() {
					@Override
					public Unit invoke(@NotNull final DialogInterface dialogInterface) {
						finishSplash();
						return Unit.INSTANCE;
					}
				});
				return Unit.INSTANCE;
			}
		});
		builder.onCancelled(new Function1<DialogInterface, Unit>() {
			@Override
			public Unit invoke(@NotNull final DialogInterface dialogInterface) {
				finishSplash();
				return Unit.INSTANCE;
			}
		});
		builder.show();
	}

	/**
	 * Open this app on the play store
	 */
	public final void openPlayStore() {
		try {
			// A market: URI needs an installed app to handle it. Without one,
			// ActivityNotFoundException falls back to the web store page.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (final ActivityNotFoundException e) {
			IntentsKt.browse(this, "https://play.google.com/store/apps/details?id=" + getPackageName(), false);
		}
	}

	/**
	 * Finishes the splash activity
	 */
	public final void finishSplash() {
		finish();
	}

	/**
	 * Initializes our activity
	 *
	 * @param savedInstanceState saved state, if any
	 */
	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseBehaviorEnabled(false);

		// The session is restored before the deep link is resolved.
		new SessionManager(this).restoreSession();

		// Handle the deep link
		final Intent intent = getIntent();
		handleIntent(intent);
	}

	@Override
	protected void onNewIntent(@Nullable final Intent intent) {
		super.onNewIntent(intent);
		// This only replaces getIntent(). The next onStart passes the new data to Branch, but the
		// native link is not resolved again here.
		setIntent(intent);
	}

	/**
	 * The combined subscription is made first so it is already listening when the loaders and
	 * Branch emit into their subjects. combineLatest emits only after all four inputs have emitted
	 * at least once: proceed from settings, start from the subscription load, the link resolution,
	 * and a native link. Every subscription ends on stopEvents(), and the next onStart subscribes
	 * again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		/*
		 * Basic proceed subscription
		 */
		Observable.combineLatest(proceedStream, startStream, linkResolution.toObservable(), nativeLinkStream,
		                         DeepLinkSelector.INSTANCE)
				.observeOn(AndroidSchedulers.mainThread())
				.takeUntil(stopEvents())
				.subscribe(new Consumer<TaskStackBuilder>() {
					@Override
					public void accept(@NotNull final TaskStackBuilder builder) {
						openDeepLink(builder);
					}
				}, new Consumer<Throwable>() {
					public void accept(@NotNull final Throwable e) {
						handleError(e);
					}
				});

		/*
		 * Load settings
		 */
		final SettingsLoader loader = new SettingsLoader();
		loader.load()
				.observeOn(AndroidSchedulers.mainThread())
				.takeUntil(stopEvents())
				.subscribe(new Consumer<Settings>() {
					@Override
					public void accept(@NotNull final Settings settings) {
						applySettings(settings);
					}
				}, new Consumer<Throwable>() {
					public void accept(@NotNull final Throwable e) {
						handleError(e);
					}
				});

		/*
		 * Load the account subscription
		 */
		final AccountManager manager = AccountManager.INSTANCE;
		manager.subscription()
				.observeOn(AndroidSchedulers.mainThread())
				.takeUntil(stopEvents())
				.subscribe(new Consumer<Subscription>() {
					@Override
					public void accept(@NotNull final Subscription subscription) {
						// Any subscription value, whatever its content, counts as essential
						// startup done.
						getStartSubject().onNext(Unit.INSTANCE);
					}
				}, new Consumer<Throwable>() {
					public void accept(@NotNull final Throwable e) {
						handleError(e);
					}
				});

		/*
		 * Load Branch
		 */
		branchInstance.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(final JSONObject referringParams, final BranchError error) {
				handleBranchParams(referringParams, error);
			}
		}, getIntent().getData(), this);

		/*
		 * Initialize the ad manager
		 */
		final AdManager adManager = new AdManager();
		adManager.initialize();
	}

	/**
	 * Rethrows the given throwable without wrapping it or declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// Generic erasure makes the cast unchecked at runtime, so the original throwable
		// propagates without wrapping or a throws clause.
		throw (T) thrown;
	}

	/**
	 * Companion object for the {@link SplashActivity} class, giving access to the logging tag.
	 */
	public static final class Companion {

		/** Prevent instantiation */
		private Companion() {
		}

		/**
		 * @return logging tag
		 */
		public final String getTag() {
			return TAG;
		}
	}

	/** SplashActivity.Companion singleton instance */
	public static final Companion Companion = new Companion();
}
