{
 "Images": [
  {
   "base": "sil1",
   "art": "Ana Lima",
   "src": "https://example.com/photos/sil1",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "sunset3",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/sunset3",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
