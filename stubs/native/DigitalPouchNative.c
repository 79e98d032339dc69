/*
 * Stand-in for the native colour-management helper behind util.Toolkit. The platform's colour
 * management and the monitor can't be had here: the monitor's profile is the file named by the
 * environment variable DIGITALPOUCH_MONITOR_PROFILE, the colour work is handed on to LittleCMS 2,
 * and images are decoded with libjpeg and libtiff.
 *
 * Built twice from this one file: as the JNI library DigitalPouchNative_WIN, which leaves its
 * answer in Toolkit.mOutput, and with -DDIGITALPOUCH_MAIN as the program DigitalPouchNative_MAC,
 * whose arguments are COMMAND PARAMS... and which prints the same answer on stdout.
 * An answer is lines in pairs, key then value; getCurrentSelectedMonitorProfileName answers with
 * the bare path alone.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <lcms2.h>
#include <jpeglib.h>
#include <tiffio.h>
#include <locale.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MONITOR_SETTING "DIGITALPOUCH_MONITOR_PROFILE"

typedef struct
{
    int width, height, pixelBytes; /* extra samples included */
    cmsUInt32Number format;
    const char *colorSpace;
    unsigned char *pixels;
    unsigned char *icc;
    unsigned int iccLength;
} Image;

struct JpegError
{
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void jpegErrorExit(j_common_ptr info)
{
    longjmp(((struct JpegError *)info->err)->jump, 1);
}

static int readJpeg(const char *path, Image *im, int withPixels)
{
    struct jpeg_decompress_struct info;
    struct JpegError err;
    FILE *f = fopen(path, "rb");
    if (!f)
        return -1;
    info.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpegErrorExit;
    if (setjmp(err.jump))
    {
        jpeg_destroy_decompress(&info);
        fclose(f);
        return -1;
    }
    jpeg_create_decompress(&info);
    jpeg_stdio_src(&info, f);
    jpeg_save_markers(&info, JPEG_APP0 + 2, 0xFFFF);
    jpeg_read_header(&info, TRUE);
    jpeg_read_icc_profile(&info, &im->icc, &im->iccLength);
    if (info.jpeg_color_space == JCS_GRAYSCALE)
    {
        info.out_color_space = JCS_GRAYSCALE;
        im->format = TYPE_GRAY_8;
        im->colorSpace = "GRAY";
    }
    else if (info.jpeg_color_space == JCS_CMYK || info.jpeg_color_space == JCS_YCCK)
    {
        /* Adobe's CMYK JPEGs store the inks inverted */
        info.out_color_space = JCS_CMYK;
        im->format = info.saw_Adobe_marker ? TYPE_CMYK_8_REV : TYPE_CMYK_8;
        im->colorSpace = "CMYK";
    }
    else
    {
        info.out_color_space = JCS_RGB;
        im->format = TYPE_RGB_8;
        im->colorSpace = "RGB";
    }
    im->width = info.image_width;
    im->height = info.image_height;
    im->pixelBytes = T_CHANNELS(im->format);
    if (withPixels)
    {
        jpeg_start_decompress(&info);
        im->pixels = malloc((size_t)im->width * im->height * im->pixelBytes);
        while (info.output_scanline < info.output_height)
        {
            JSAMPROW row = im->pixels + (size_t)info.output_scanline * im->width * im->pixelBytes;
            jpeg_read_scanlines(&info, &row, 1);
        }
        jpeg_finish_decompress(&info);
    }
    jpeg_destroy_decompress(&info);
    fclose(f);
    return 0;
}

/* 8- or 16-bit, interleaved grey, RGB or CMYK TIFFs; extra samples such as alpha are skipped */
static int readTiff(const char *path, Image *im, int withPixels)
{
    uint16_t bits, samples, planar, photometric;
    uint32_t iccLength, width, height;
    void *icc;
    int channels, ok = 0;
    TIFF *tif = TIFFOpen(path, "r");
    if (!tif)
        return -1;
    TIFFGetFieldDefaulted(tif, TIFFTAG_BITSPERSAMPLE, &bits);
    TIFFGetFieldDefaulted(tif, TIFFTAG_SAMPLESPERPIXEL, &samples);
    TIFFGetFieldDefaulted(tif, TIFFTAG_PLANARCONFIG, &planar);
    TIFFGetField(tif, TIFFTAG_IMAGEWIDTH, &width);
    TIFFGetField(tif, TIFFTAG_IMAGELENGTH, &height);
    if (!TIFFGetField(tif, TIFFTAG_PHOTOMETRIC, &photometric))
        photometric = PHOTOMETRIC_MINISBLACK;
    if (photometric == PHOTOMETRIC_MINISBLACK || photometric == PHOTOMETRIC_MINISWHITE)
    {
        channels = 1;
        im->format = COLORSPACE_SH(PT_GRAY) | (photometric == PHOTOMETRIC_MINISWHITE ? FLAVOR_SH(1) : 0);
        im->colorSpace = "GRAY";
    }
    else if (photometric == PHOTOMETRIC_RGB)
    {
        channels = 3;
        im->format = COLORSPACE_SH(PT_RGB);
        im->colorSpace = "RGB";
    }
    else if (photometric == PHOTOMETRIC_SEPARATED)
    {
        channels = 4;
        im->format = COLORSPACE_SH(PT_CMYK);
        im->colorSpace = "CMYK";
    }
    else
        channels = 0;
    if (channels > 0 && (bits == 8 || bits == 16) && planar == PLANARCONFIG_CONTIG && samples >= channels)
    {
        ok = 1;
        im->width = width;
        im->height = height;
        im->pixelBytes = samples * (bits / 8);
        im->format |= CHANNELS_SH(channels) | BYTES_SH(bits / 8) | EXTRA_SH(samples - channels);
        if (TIFFGetField(tif, TIFFTAG_ICCPROFILE, &iccLength, &icc))
        {
            im->icc = malloc(iccLength);
            memcpy(im->icc, icc, iccLength);
            im->iccLength = iccLength;
        }
        if (withPixels)
        {
            size_t row = (size_t)width * im->pixelBytes;
            im->pixels = malloc(row * height);
            for (uint32_t y = 0; ok && y < height; y++)
                ok = TIFFReadScanline(tif, im->pixels + y * row, y, 0) >= 0;
        }
    }
    TIFFClose(tif);
    return ok ? 0 : -1;
}

/* images come as temp files without an extension, so JPEG and TIFF are told by their content */
static int readImage(const char *path, Image *im, int withPixels)
{
    unsigned char magic[4] = {0};
    FILE *f = fopen(path, "rb");
    memset(im, 0, sizeof *im);
    if (!f)
        return -1;
    size_t n = fread(magic, 1, 4, f);
    fclose(f);
    if (n >= 2 && magic[0] == 0xFF && magic[1] == 0xD8)
        return readJpeg(path, im, withPixels);
    if (n == 4 && (!memcmp(magic, "II*\0", 4) || !memcmp(magic, "MM\0*", 4)))
        return readTiff(path, im, withPixels);
    return -1;
}

static void freeImage(Image *im)
{
    free(im->pixels);
    free(im->icc);
}

/* writes the bytes to a new temp file and answers its path under key */
static int writeTempFile(FILE *out, const char *key, const void *data, size_t length)
{
    const char *dir = getenv("TMPDIR");
    char path[4096];
    snprintf(path, sizeof path, "%s/digitalpouchXXXXXX", dir && *dir ? dir : "/tmp");
    int fd = mkstemp(path);
    if (fd < 0)
        return -1;
    FILE *f = fdopen(fd, "wb");
    size_t written = fwrite(data, 1, length, f);
    if (fclose(f) != 0 || written != length)
    {
        unlink(path);
        return -1;
    }
    fprintf(out, "%s\n%s\n", key, path);
    return 0;
}

static cmsHPROFILE openMonitorProfile(void)
{
    const char *path = getenv(MONITOR_SETTING);
    return path && *path ? cmsOpenProfileFromFile(path, "r") : cmsCreate_sRGBProfile();
}

static void getMonitorProfileInfo(FILE *out, const char *path)
{
    cmsHPROFILE profile = cmsOpenProfileFromFile(path, "r");
    if (!profile)
        return;
    cmsCIEXYZ *lumi = cmsReadTag(profile, cmsSigLuminanceTag);
    if (lumi)
        fprintf(out, "lumi\n%g\n", lumi->Y);
    cmsToneCurve *curve = cmsReadTag(profile, cmsSigRedTRCTag);
    if (!curve)
        curve = cmsReadTag(profile, cmsSigGrayTRCTag);
    double gamma = curve ? cmsEstimateGamma(curve, 1.0) : -1;
    if (gamma > 0)
        fprintf(out, "gamma\n%g\n", gamma);
    cmsCIEXYZ *white = cmsReadTag(profile, cmsSigMediaWhitePointTag);
    cmsCIExyY whiteXyY;
    double kelvin;
    if (white)
    {
        cmsXYZ2xyY(&whiteXyY, white);
        if (cmsTempFromWhitePoint(&kelvin, &whiteXyY))
            fprintf(out, "wtpt\n%d\n", (int)(kelvin + 0.5));
    }
    cmsCloseProfile(profile);
}

static void getImageInfo(FILE *out, const char *path)
{
    Image im;
    if (readImage(path, &im, 0) == 0)
    {
        fprintf(out, "colorSpace\n%s\n", im.colorSpace);
        cmsHPROFILE profile = im.icc ? cmsOpenProfileFromMem(im.icc, im.iccLength) : NULL;
        cmsSignature *state = profile ? cmsReadTag(profile, cmsSigColorimetricIntentImageStateTag) : NULL;
        if (state)
            fprintf(out, "imageState\n%c%c%c%c\n", (int)(*state >> 24) & 0xFF, (int)(*state >> 16) & 0xFF,
                    (int)(*state >> 8) & 0xFF, (int)*state & 0xFF);
        if (profile)
            cmsCloseProfile(profile);
    }
    freeImage(&im);
}

/*
 * err: 1 the image can't be read, 2 a profile can't be read, 3 they can't be matched, 4 no temp file.
 * An image with no profile is taken as sRGB, or where it is grey as grey with sRGB's 2.2 tone
 * curve; untagged CMYK can't be matched.
 */
static void getImageDataRGB(FILE *out, const char *imagePath, const char *profilePath)
{
    Image im;
    int err = 0;
    cmsHPROFILE source = NULL, monitor = NULL;
    cmsHTRANSFORM transform = NULL;
    unsigned char *rgb = NULL;

    if (readImage(imagePath, &im, 1) != 0)
        err = 1;
    else
    {
        if (profilePath)
            source = cmsOpenProfileFromFile(profilePath, "r");
        else if (im.icc)
            source = cmsOpenProfileFromMem(im.icc, im.iccLength);
        else if (T_COLORSPACE(im.format) == PT_GRAY)
        {
            cmsToneCurve *curve = cmsBuildGamma(NULL, 2.2);
            source = cmsCreateGrayProfile(cmsD50_xyY(), curve);
            cmsFreeToneCurve(curve);
        }
        else
            source = cmsCreate_sRGBProfile();
        monitor = openMonitorProfile();
        if (!source || !monitor)
            err = 2;
    }
    if (!err)
    {
        transform = cmsCreateTransform(source, im.format, monitor, TYPE_RGB_8, INTENT_PERCEPTUAL, 0);
        if (!transform)
            err = 3;
    }
    if (!err)
    {
        size_t length = (size_t)im.width * im.height * 3;
        rgb = malloc(length);
        for (int y = 0; y < im.height; y++)
            cmsDoTransform(transform, im.pixels + (size_t)y * im.width * im.pixelBytes,
                           rgb + (size_t)y * im.width * 3, im.width);
        fprintf(out, "width\n%d\nheight\n%d\n", im.width, im.height);
        if (writeTempFile(out, "imageFile", rgb, length) != 0
            || (!profilePath && im.icc && writeTempFile(out, "profileFile", im.icc, im.iccLength) != 0))
            err = 4;
    }
    /* Toolkit reads the pairs into a map, so err may come last */
    fprintf(out, "err\n%d\n", err);
    free(rgb);
    if (transform)
        cmsDeleteTransform(transform);
    if (source)
        cmsCloseProfile(source);
    if (monitor)
        cmsCloseProfile(monitor);
    freeImage(&im);
}

static void answer(FILE *out, const char *command, int count, char **params)
{
    /* numbers are written with a decimal point, whatever the caller's locale */
    locale_t c = newlocale(LC_NUMERIC_MASK, "C", (locale_t)0);
    locale_t caller = uselocale(c);
    if (!strcmp(command, "getCurrentSelectedMonitorProfileName"))
    {
        const char *path = getenv(MONITOR_SETTING);
        fputs(path ? path : "", out);
    }
    else if (!strcmp(command, "getMonitorProfileInfo") && count == 1)
        getMonitorProfileInfo(out, params[0]);
    else if (!strcmp(command, "getImageInfo") && count == 1)
        getImageInfo(out, params[0]);
    else if (!strcmp(command, "getImageDataRGB") && (count == 1 || count == 2))
        getImageDataRGB(out, params[0], count == 2 ? params[1] : NULL);
    uselocale(caller);
    freelocale(c);
}

/* Toolkit.getFrickinNativeInfo: parameters come wrapped in double quotes */
JNIEXPORT void JNICALL Java_com_fendador_digitalpouch_util_Toolkit_getFrickinNativeInfo(
    JNIEnv *env, jobject toolkit, jstring command, jobjectArray params)
{
    int count = (*env)->GetArrayLength(env, params);
    char **paths = calloc(count + 1, sizeof *paths);
    for (int i = 0; i < count; i++)
    {
        jstring param = (*env)->GetObjectArrayElement(env, params, i);
        const char *utf = (*env)->GetStringUTFChars(env, param, NULL);
        size_t length = strlen(utf);
        if (length >= 2 && utf[0] == '"' && utf[length - 1] == '"')
            paths[i] = strndup(utf + 1, length - 2);
        else
            paths[i] = strdup(utf);
        (*env)->ReleaseStringUTFChars(env, param, utf);
    }
    const char *commandUtf = (*env)->GetStringUTFChars(env, command, NULL);
    char *output = NULL;
    size_t outputLength = 0;
    FILE *out = open_memstream(&output, &outputLength);
    answer(out, commandUtf, count, paths);
    fclose(out);
    (*env)->ReleaseStringUTFChars(env, command, commandUtf);
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, toolkit), "mOutput", "Ljava/lang/String;");
    (*env)->SetObjectField(env, toolkit, field, (*env)->NewStringUTF(env, output));
    free(output);
    for (int i = 0; i < count; i++)
        free(paths[i]);
    free(paths);
}

#ifdef DIGITALPOUCH_MAIN
/* the program form: whitespace in a parameter comes turned into ':' */
int main(int argc, char **argv)
{
    if (argc < 2)
        return 1;
    for (int i = 2; i < argc; i++)
        for (char *p = argv[i]; *p; p++)
            if (*p == ':')
                *p = ' ';
    answer(stdout, argv[1], argc - 2, argv + 2);
    putchar('\n');
    return 0;
}
#endif
