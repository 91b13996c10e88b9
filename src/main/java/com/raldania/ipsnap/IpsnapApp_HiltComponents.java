/*
 * Defines the dependency-injection component tree: SingletonC at the root, then subcomponents for
 * activity-retained, activity, fragment, view, view-with-fragment, view model and service
 * lifetimes. A child is reached through its Builder, which a small module at the bottom of the
 * class both declares as a subcomponent and binds to the matching Hilt builder type; the parent
 * installs that module. SingletonC opens ActivityRetainedC and ServiceC, ActivityRetainedC opens
 * ActivityC and ViewModelC, ActivityC opens FragmentC and ViewC, and FragmentC opens
 * ViewWithFragmentC. The entry-point interfaces each component implements let Hilt's component
 * managers fetch those builders from a live component.
 */
package com.raldania.ipsnap;

import com.raldania.ipsnap.di.AppModule;
import com.raldania.ipsnap.feature.auth.AuthViewModel_HiltModules;
import com.raldania.ipsnap.feature.chat.ChatViewModel_HiltModules;
import com.raldania.ipsnap.feature.discovery.DiscoverySearchViewModel_HiltModules;
import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel_HiltModules;
import com.raldania.ipsnap.feature.discovery.DomainPresetsViewModel_HiltModules;
import com.raldania.ipsnap.feature.discovery.NodeDashboardViewModel_HiltModules;
import com.raldania.ipsnap.feature.discovery.RankingBoardViewModel_HiltModules;
import com.raldania.ipsnap.feature.discovery.RankingsViewModel_HiltModules;
import com.raldania.ipsnap.feature.enterprise.BenchmarkViewModel_HiltModules;
import com.raldania.ipsnap.feature.enterprise.EnterpriseDetailViewModel_HiltModules;
import com.raldania.ipsnap.feature.enterprise.TalentsViewModel_HiltModules;
import com.raldania.ipsnap.feature.enterprise.TechInnovationViewModel_HiltModules;
import com.raldania.ipsnap.feature.home.HomeViewModel_HiltModules;
import com.raldania.ipsnap.feature.member.InvoiceViewModel_HiltModules;
import com.raldania.ipsnap.feature.member.MemberViewModel_HiltModules;
import com.raldania.ipsnap.feature.notifications.NotificationSettingsViewModel_HiltModules;
import com.raldania.ipsnap.feature.notifications.NotificationsViewModel_HiltModules;
import com.raldania.ipsnap.feature.notifications.RecommendFollowViewModel_HiltModules;
import com.raldania.ipsnap.feature.onboarding.ClaimViewModel_HiltModules;
import com.raldania.ipsnap.feature.patents.NoveltyCheckViewModel_HiltModules;
import com.raldania.ipsnap.feature.patents.PatentDetailViewModel_HiltModules;
import com.raldania.ipsnap.feature.patents.PatentSearchViewModel_HiltModules;
import com.raldania.ipsnap.feature.patents.ValuationViewModel_HiltModules;
import com.raldania.ipsnap.feature.payment.PaymentViewModel_HiltModules;
import com.raldania.ipsnap.feature.profile.FeedbackViewModel_HiltModules;
import com.raldania.ipsnap.feature.profile.ProfileViewModel_HiltModules;
import com.raldania.ipsnap.feature.reports.PdfPreviewViewModel_HiltModules;
import com.raldania.ipsnap.feature.reports.ReportLandingViewModel_HiltModules;
import com.raldania.ipsnap.feature.reports.ReportsViewModel_HiltModules;
import com.raldania.ipsnap.feature.watch.AddRivalViewModel_HiltModules;
import com.raldania.ipsnap.feature.watch.PoolComparePickerViewModel_HiltModules;
import com.raldania.ipsnap.feature.watch.PoolCompareResultViewModel_HiltModules;
import com.raldania.ipsnap.feature.watch.WatchViewModel_HiltModules;
import com.raldania.ipsnap.wxapi.WXPayEntryActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class IpsnapApp_HiltComponents {
  /**
   * Holds only nested types; the private constructor keeps the outer class from being
   * instantiated.
   */
  private IpsnapApp_HiltComponents() {
  }

  /**
   * Root component, one per application. It carries both the jakarta and the javax Singleton
   * annotations, so bindings scoped with either one are accepted here; dropping one would make
   * Dagger reject bindings scoped with it. AppModule and ApplicationContextModule supply app-wide
   * bindings, and the two builder modules make ActivityRetainedC and ServiceC its only direct
   * children. Implementing IpsnapApp_GeneratedInjector gives it the method that injects IpsnapApp.
   */
  @Singleton
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @javax.inject.Singleton
  public abstract static class SingletonC implements IpsnapApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Activity-level component, created through ActivityC.Builder from ActivityRetainedC, so it can
   * use retained and singleton bindings. It implements the injector interfaces of MainActivity and
   * WXPayEntryActivity, so those two activities are injected here; another activity that needs
   * field injection needs its injector interface added to this list. FragmentCBuilderModule and
   * ViewCBuilderModule make FragmentC and ViewC its children, and the default view model factory
   * module gives activities Hilt's view model factory.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      WXPayEntryActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Bound as ActivityComponentBuilder by ActivityCBuilderModule; ActivityComponentManager
    // reaches it through the ActivityComponentBuilderEntryPoint that ActivityRetainedC implements.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Fragment-level component, a child of ActivityC, so fragments see activity bindings. Its only
   * module opens ViewWithFragmentC, and it exposes the fragment view model factory entry point.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View component under ActivityC; it installs no modules of its own, so it offers only what
   * ActivityC and its ancestors provide.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of FragmentC for views inside a fragment; like ViewC it installs no modules and relies
   * on its parents' bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Component in which view models are built, opened from ActivityRetainedC. Each BindsModule here
   * binds one view model for the factory, and ActivityRetainedC lists a KeyModule for the same
   * view models; keep the two lists matching when adding or removing a view model.
   * HiltWrapper_HiltViewModelFactory_ViewModelModule supplies the factory bindings this component
   * needs.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.BindsModule.class,
          ClaimViewModel_HiltModules.BindsModule.class,
          AddRivalViewModel_HiltModules.BindsModule.class,
          PatentDetailViewModel_HiltModules.BindsModule.class,
          PatentSearchViewModel_HiltModules.BindsModule.class,
          NoveltyCheckViewModel_HiltModules.BindsModule.class,
          ValuationViewModel_HiltModules.BindsModule.class,
          PaymentViewModel_HiltModules.BindsModule.class,
          MemberViewModel_HiltModules.BindsModule.class,
          InvoiceViewModel_HiltModules.BindsModule.class,
          PoolComparePickerViewModel_HiltModules.BindsModule.class,
          PoolCompareResultViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          NotificationsViewModel_HiltModules.BindsModule.class,
          RecommendFollowViewModel_HiltModules.BindsModule.class,
          NotificationSettingsViewModel_HiltModules.BindsModule.class,
          FeedbackViewModel_HiltModules.BindsModule.class,
          ReportsViewModel_HiltModules.BindsModule.class,
          PdfPreviewViewModel_HiltModules.BindsModule.class,
          DiscoveryViewModel_HiltModules.BindsModule.class,
          DiscoverySearchViewModel_HiltModules.BindsModule.class,
          RankingsViewModel_HiltModules.BindsModule.class,
          RankingBoardViewModel_HiltModules.BindsModule.class,
          NodeDashboardViewModel_HiltModules.BindsModule.class,
          DomainPresetsViewModel_HiltModules.BindsModule.class,
          TechInnovationViewModel_HiltModules.BindsModule.class,
          TalentsViewModel_HiltModules.BindsModule.class,
          BenchmarkViewModel_HiltModules.BindsModule.class,
          WatchViewModel_HiltModules.BindsModule.class,
          EnterpriseDetailViewModel_HiltModules.BindsModule.class,
          ReportLandingViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Bound as ViewModelComponentBuilder by ViewModelCBuilderModule in ActivityRetainedC; Hilt's
    // view model factory uses it to open a new ViewModelC for each view model it creates.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AddRivalViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          ClaimViewModel_HiltModules.KeyModule.class,
          PatentDetailViewModel_HiltModules.KeyModule.class,
          PatentSearchViewModel_HiltModules.KeyModule.class,
          NoveltyCheckViewModel_HiltModules.KeyModule.class,
          ValuationViewModel_HiltModules.KeyModule.class,
          PaymentViewModel_HiltModules.KeyModule.class,
          MemberViewModel_HiltModules.KeyModule.class,
          InvoiceViewModel_HiltModules.KeyModule.class,
          PoolComparePickerViewModel_HiltModules.KeyModule.class,
          PoolCompareResultViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          NotificationsViewModel_HiltModules.KeyModule.class,
          RecommendFollowViewModel_HiltModules.KeyModule.class,
          NotificationSettingsViewModel_HiltModules.KeyModule.class,
          FeedbackViewModel_HiltModules.KeyModule.class,
          ReportsViewModel_HiltModules.KeyModule.class,
          PdfPreviewViewModel_HiltModules.KeyModule.class,
          DiscoveryViewModel_HiltModules.KeyModule.class,
          DiscoverySearchViewModel_HiltModules.KeyModule.class,
          RankingsViewModel_HiltModules.KeyModule.class,
          RankingBoardViewModel_HiltModules.KeyModule.class,
          NodeDashboardViewModel_HiltModules.KeyModule.class,
          DomainPresetsViewModel_HiltModules.KeyModule.class,
          TechInnovationViewModel_HiltModules.KeyModule.class,
          TalentsViewModel_HiltModules.KeyModule.class,
          BenchmarkViewModel_HiltModules.KeyModule.class,
          WatchViewModel_HiltModules.KeyModule.class,
          EnterpriseDetailViewModel_HiltModules.KeyModule.class,
          ReportLandingViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound as ActivityRetainedComponentBuilder by ActivityRetainedCBuilderModule in SingletonC
    // and reached through the builder entry point SingletonC implements.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service component, a direct child of SingletonC with no modules of its own, so services see
   * only singleton bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Declares FragmentC as a subcomponent and binds its Builder to FragmentComponentBuilder;
   * ActivityC installs this module, which is what makes FragmentC a child of ActivityC.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  abstract static interface FragmentCBuilderModule {
    /**
     * Lets library code that asks for FragmentComponentBuilder receive FragmentC.Builder without
     * knowing this tree's types; each module below repeats this pattern for one component.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, making ActivityC its child.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  abstract static interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityC, making ViewC its child.
   */
  @Module(
      subcomponents = ViewC.class
  )
  abstract static interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC alongside ActivityCBuilderModule.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  abstract static interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in FragmentC, making ViewWithFragmentC its child.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract static interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in SingletonC, making ActivityRetainedC a child of the root.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract static interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC; without it ServiceC.Builder would have no binding and services could
   * not get a component.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  abstract static interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
