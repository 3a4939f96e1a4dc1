/*
 * Injects four dependencies into an ArticlesActivity. Each Provider is resolved with get() only
 * when injectMembers runs, in order: view-model factory, app resources, audio player helper and
 * audio repository. Each value is handed to the matching static setter of the base activity's
 * injector. create is a static factory that builds the same injector as the constructor.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ArticlesActivity_MembersInjector implements MembersInjector<ArticlesActivity> {
    /**
     * Providers are stored instead of values, so every injectMembers call calls get() again;
     * whether that yields a new instance depends on the provider.
     */
    private final Provider<ViewModelFactory> viewModelFactory;

    private final Provider<AppResources> appResources;

    private final Provider<AudioPlayerHelper> audioPlayerHelper;

    private final Provider<AudioRepository> audioRepository;

    public ArticlesActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactory, Provider<AppResources> appResources, Provider<AudioPlayerHelper> audioPlayerHelper, Provider<AudioRepository> audioRepository) {
        this.viewModelFactory = viewModelFactory;
        this.appResources = appResources;
        this.audioPlayerHelper = audioPlayerHelper;
        this.audioRepository = audioRepository;
    }

    public static MembersInjector<ArticlesActivity> create(Provider<ViewModelFactory> viewModelFactory, Provider<AppResources> appResources, Provider<AudioPlayerHelper> audioPlayerHelper, Provider<AudioRepository> audioRepository) {
        return new ArticlesActivity_MembersInjector(viewModelFactory, appResources, audioPlayerHelper, audioRepository);
    }

    @Override
    public void injectMembers(ArticlesActivity instance) {
        // Values are set through the base activity's injector helpers rather than being assigned
        // in this class.
        BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
        BaseKtActivity_MembersInjector.injectAppResources(instance, appResources.get());
        BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelper.get());
        BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepository.get());
    }
}
