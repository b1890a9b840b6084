/*
 * Gathers integer view ids into two nested holders, ViewIds and id, and each field takes its value
 * from the same-named field of R.id when the holder is loaded. Screens read these constants, and
 * the holders keep no other state. Two names, enterPanoramaModeButton and previewImage, appear in
 * both holders and hold the same value in each.
 */
package com.meldalio.joyn;

/**
 * View ids under the names the screens use for them. Each is the id of the view with that name in
 * the screen's layout, so a lookup by one of these finds the same view as the R.id of that name.
 */
public final class ResourceIds {

    /**
     * The private constructor keeps the outer class from being instantiated; it serves only as a
     * namespace for the two holders.
     */
    private ResourceIds() {
    }

    /** Ids of the views the screens look up. */
    public static final class ViewIds {

        /**
         * Each field has exactly the name of its source field, so a search for the name finds
         * both; keep that match when adding an id.
         */
        public static final int cameraEnhancementsButtonSpace = R.id.cameraEnhancementsButtonSpace;
        public static final int cancelButton = R.id.cancelButton;
        public static final int captureButton = R.id.captureButton;
        public static final int cropView = R.id.cropView;
        public static final int editButton = R.id.editButton;
        public static final int editCancelButton = R.id.editCancelButton;
        public static final int editDoneButton = R.id.editDoneButton;
        public static final int editOptionsLayout = R.id.editOptionsLayout;
        public static final int editRotateButton = R.id.editRotateButton;
        /**
         * Editing this line leaves the copy of the same name in id below unchanged, so a rename of
         * this view has to touch both holders.
         */
        public static final int enterPanoramaModeButton = R.id.enterPanoramaModeButton;
        public static final int facingButton = R.id.facingButton;
        public static final int flashButton = R.id.flashButton;
        public static final int focusAreaView = R.id.focusAreaView;
        public static final int focusCatcher = R.id.focusCatcher;
        public static final int frameImage = R.id.frameImage;
        public static final int frameSubtitle = R.id.frameSubtitle;
        public static final int galleryFab = R.id.galleryFab;
        public static final int header = R.id.header;
        public static final int headerBackground = R.id.headerBackground;
        public static final int imageBlur = R.id.imageBlur;
        public static final int itemBlocked = R.id.itemBlocked;
        public static final int itemContent = R.id.itemContent;
        public static final int itemIcon = R.id.itemIcon;
        public static final int itemLabel = R.id.itemLabel;
        public static final int loadingView = R.id.loadingView;
        public static final int mainOptionsLayout = R.id.mainOptionsLayout;
        public static final int noMedia = R.id.noMedia;
        public static final int optionsLayout = R.id.optionsLayout;
        public static final int otpInputText = R.id.otpInputText;
        public static final int otpSubmitButton = R.id.otpSubmitButton;
        public static final int pager = R.id.pager;
        public static final int participantsHeader = R.id.participantsHeader;
        public static final int personalizationFramesGrid = R.id.personalizationFramesGrid;
        public static final int personalizationRadioGroup = R.id.personalizationRadioGroup;
        public static final int personalizationTitle = R.id.personalizationTitle;
        public static final int photoView = R.id.photoView;
        public static final int pickPictureButton = R.id.pickPictureButton;
        public static final int playButton = R.id.playButton;
        public static final int previewCameraEnhancementsButton = R.id.previewCameraEnhancementsButton;
        public static final int previewImage = R.id.previewImage;
        public static final int privacyCheckbox = R.id.privacyCheckbox;
        public static final int privacyCheckboxInfo = R.id.privacyCheckboxInfo;
        public static final int privacyChildText = R.id.privacyChildText;
        public static final int privacyIndicator = R.id.privacyIndicator;
        public static final int privacyTitle = R.id.privacyTitle;
        public static final int provisioningMsisdnInput = R.id.provisioningMsisdnInput;
        public static final int provisioningMsisdnSubmit = R.id.provisioningMsisdnSubmit;
        /**
         * recycler_view keeps the underscore of its source name while its neighbours use camel
         * case; renaming it to match them breaks every screen that reads it by this name.
         */
        public static final int recycler_view = R.id.recycler_view;
        public static final int renderingParentLayout = R.id.renderingParentLayout;
        public static final int resizeButton = R.id.resizeButton;
        public static final int resizeLandscapeViewStub = R.id.resizeLandscapeViewStub;
        public static final int resizeLayout = R.id.resizeLayout;
        public static final int resizePortraitViewStub = R.id.resizePortraitViewStub;
        public static final int rootView = R.id.rootView;
        public static final int sendButton = R.id.sendButton;
        public static final int subjectEditText = R.id.subjectEditText;
        public static final int subjectUnderline = R.id.subjectUnderline;
        public static final int toolbar = R.id.toolbar;
        public static final int videoView = R.id.videoView;
        public static final int videoViewStub = R.id.videoViewStub;
        /**
         * The fields are kept in alphabetical order, and a new id should go in its sorted place.
         */
        public static final int viewAllMediaBtn = R.id.viewAllMediaBtn;

        /**
         * ViewIds cannot be instantiated either; its fields are read only as static constants.
         */
        private ViewIds() {
        }
    }

    /** Ids looked up by screens that cache their views by id. */
    public static final class id {

        /**
         * Screens reach this holder as ResourceIds.id. A field added only to ViewIds is not
         * visible through it, so a screen that caches its views by id needs the id declared here
         * too.
         */
        public static final int buttonsArea = R.id.buttonsArea;
        public static final int content_wrapper = R.id.content_wrapper;
        public static final int enterPanoramaModeButton = R.id.enterPanoramaModeButton;
        public static final int focusHintView = R.id.focusHintView;
        public static final int previewImage = R.id.previewImage;

        /**
         * The private constructor keeps this holder from being instantiated as well.
         */
        private id() {
        }
    }
}
